/*
 * Builds a custom assessment from a list of units the user can pick. The constructor loads
 * top-level units that have questions, and their child units as well when the unit_levels setting
 * is above 2. It pre-selects the units the user can access and puts an "All questions" summary
 * unit first. Adapter rows are a header with a seek bar for the question limit, one row per unit
 * or visible child, and a footer with a start button. Card and overlay taps reach onClick, which
 * toggles selection or expansion and refreshes the summary through view fields that the header and
 * footer holders set. Starting shuffles the selected questions, trims them to the limit and
 * returns them to the hosting Activity as its result.
 */
package io.seldatra.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.seldatra.android.ContentProviderQueries;
import io.seldatra.android.DebugLog;
import io.seldatra.android.PremiumManager;
import io.seldatra.android.StudyUtils;
import io.seldatra.android.model.Question;
import io.seldatra.android.model.Setting;
import io.seldatra.android.model.Unit;
import io.seldatra.sociology.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Row layout is the header at adapter position 0, the footer at the last position, and flattened
 * units in between, so a unit's adapter position is its flattened index plus 1.
 */
public class AssessmentBuilderAdapter extends
    RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Holds the top-level units with at least one question, with the summary unit at index 0 once
     * the constructor ends; child units live in each unit's childUnits, not here.
     */
    private ArrayList<Unit> units;
    /**
     * Set by FooterHolder and HeaderHolder when those rows are created; null until then, which is
     * why updateSummary checks both.
     */
    private Button startButton;
    private TextView numberText;
    /**
     * Maximum number of questions drawn; starts at 30 and then follows the header seek bar, whose
     * range is 0 to 60.
     */
    private int questionLimit;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Result of countQuestions, shown as the total in the summary title.
     */
    private int totalQuestions;
    /**
     * Depth of the unit tree; child units are loaded only when it is above 2.
     */
    private int levels;

    public AssessmentBuilderAdapter(Context context) {
        DebugLog.logCall();

        this.units = new ArrayList<>();
        this.questionLimit = 30;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // Check how many levels
        this.levels = 2;

        // The setting's content must be a decimal integer for Integer.parseInt; without the
        // setting the default of 2 stands.
        Setting levelsSetting = ContentProviderQueries
            .queryByName(this.context, "unit_levels");

        if (levelsSetting != null) {
            this.levels = Integer.parseInt(levelsSetting.content);
        }

        DebugLog.logFormat("levels: %d", this.levels);

        ArrayList<Unit> units = ContentProviderQueries.queryChildren(this.context, 0);

        for (Unit unit : units) {
            DebugLog.logFormat("Loading unit: %s", unit.name);

            unit.questionCount = ContentProviderQueries.countQuestionsInGroup(this.context, unit.id);

            DebugLog.logFormat("questionCount: %d", unit.questionCount);

            // Locked premium units start unselected, so their questions stay out of the selected
            // count and the assessment.
            if (!unit.premium
                || PremiumManager.getInstance().hasAccess(this.context)) {

                unit.selected = true;
            }

            // Units without questions are dropped entirely, together with their children.
            if (unit.questionCount > 0) {
                // Check for children if any and there are more than 2 levels
                if (this.levels > 2) {
                    ArrayList<Unit> childUnits = ContentProviderQueries.queryChildren(
                        this.context, unit.id);

                    DebugLog.logFormat("childUnits: %s", childUnits.size());

                    for (Unit childUnit : childUnits) {
                        // Children inherit the parent's premium flag, so the lock checks in
                        // bindUnit and toggleSelection treat a whole topic alike.
                        childUnit.premium = unit.premium;

                        childUnit.questionCount = ContentProviderQueries
                            .countQuestionsInGroup(this.context, childUnit.id);

                        DebugLog.logFormat("childQuestionCount: %d", childUnit.questionCount);

                        // Only children with questions are kept; a parent whose children all lack
                        // questions still appears, but with no expand arrow.
                        if (childUnit.questionCount > 0) {
                            unit.childUnits.add(childUnit);

                            if (!unit.premium
                                || PremiumManager.getInstance().hasAccess(this.context)) {

                                childUnit.selected = true;
                            }
                        }
                    }
                }

                this.units.add(unit);
            }
        }

        this.totalQuestions = ContentProviderQueries.countQuestions(this.context);

        DebugLog.logFormat("totalQuestions: %d", this.totalQuestions);

        // Add summary item to the beginning of the list
        Unit summaryUnit = new Unit();
        // The summary unit is recognised elsewhere by id 0. It starts selected, and its title
        // shows selected questions against the total.
        summaryUnit.name = context.getString(R.string.all_questions_x_selected_of_x,
            countSelectedQuestions(), this.totalQuestions);

        summaryUnit.selected = true;

        // Inserted at index 0, so it is flattened index 0 and adapter position 1.
        this.units.add(0, summaryUnit);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any other view type; getItemViewType only yields 0, 1 and 2.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {

            case 0:
                View headerView = this.inflater
                    .inflate(R.layout.view_assessment_builder_header, parent, false);

                viewHolder = new HeaderHolder(headerView);

                break;

            case 1:
                View unitView = this.inflater
                    .inflate(R.layout.view_unit_list_item, parent, false);
                
                viewHolder = new UnitHolder(unitView);

                break;

            case 2:
                View footerView = this.inflater
                    .inflate(R.layout.view_assessment_builder_footer, parent, false);
                
                viewHolder = new FooterHolder(footerView);

                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);

        // Header and footer are set up once in their holder constructors, so only unit rows are
        // bound here; position - 1 skips the header.
        if (type == 1) {
            bindUnit(((UnitHolder) viewHolder),
                getItemAt(position - 1));
        }
    }

    @Override
    public void onClick(View view) {
        DebugLog.logCall();

        // Card and overlay views carry their Unit as a tag set in bindUnit. A card tap also
        // refreshes the summary title because the selection changes the selected count.
        switch (view.getId()) {

            case R.id.card_view:
                Unit unit = (Unit) view.getTag();
                toggleSelection(unit);
                updateSummary(true);
                break;

            case R.id.right_overlay:
                unit = (Unit) view.getTag();
                toggleExpanded(unit);
                break;

            case R.id.button_start:
                startAssessment();
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        else if (position == getItemCount() - 1) {
            return 2;
        }
        else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // Add 2 for header and footer
        int contItemCount = 2;

        // Example: the summary, A expanded with 3 children and B collapsed give 2 + 3 + 3 = 8
        // rows.
        for (Unit unit : this.units) {
            contItemCount += 1;

            if (unit.expanded) {
                contItemCount += unit.childUnits.size();
            }
        }

        return contItemCount;
    }

    private void bindUnit(UnitHolder viewHolder, Unit unit) {
        viewHolder.titleText.setText(StudyUtils.removeFirstWord(unit.name));

        boolean locked = unit.premium && !PremiumManager.getInstance().hasAccess(this.context);

        if (locked) {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.checkBox.setChecked(unit.selected);
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(this.context,
                R.drawable.ic_lock_blue));
        }
        else {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(unit.selected);
            viewHolder.iconView.setVisibility(View.GONE);
        }

        // The summary row gets a grey card; top-level units get light cards with dark text, and
        // children get lighter cards with grey text.
        if (unit.id == 0) {
            viewHolder.card.setCardBackgroundColor(ContextCompat.getColor(this.context,
                R.color.grey));

            viewHolder.titleText.setTextColor(ContextCompat.
                getColor(this.context, R.color.card_light));
        }
        else {
            if (isTopLevel(unit)) {
                viewHolder.card.setCardBackgroundColor(ContextCompat.getColor(this.context,
                    R.color.card_light));

                viewHolder.titleText.setTextColor(ContextCompat.
                    getColor(this.context, R.color.dark));
            }
            else {
                viewHolder.card.setCardBackgroundColor(ContextCompat.getColor(this.context,
                    R.color.light));

                viewHolder.titleText.setTextColor(ContextCompat.
                    getColor(this.context, R.color.grey));
            }
        }

        viewHolder.extraInfoText.setText("(" + unit.questionCount + ")");

        // Arrow icon
        viewHolder.arrowIcon.setImageDrawable(ContextCompat.
                getDrawable(this.context, R.drawable.ic_menu_up_grey));

        // The up arrow is turned 180 degrees while children are shown. The arrow and the tap
        // overlay are hidden for units without children, so those units cannot be expanded.
        viewHolder.arrowIcon.setRotation(unit.expanded ? 180 : 0);
        viewHolder.arrowIcon.setVisibility(
                unit.childUnits.isEmpty() ? View.GONE : View.VISIBLE);

        viewHolder.rightOverlay.setVisibility(
                unit.childUnits.isEmpty() ? View.GONE : View.VISIBLE);

        viewHolder.rightOverlay.setTag(unit);

        // Card
        viewHolder.card.setTag(unit);
    }

    private void startAssessment() {
        DebugLog.logCall();

        // A set, so an id reached twice loads its questions only once.
        HashSet<Long> selectedIds = new HashSet<>();

        // A selected top-level unit contributes only its own id. Its children are collected one by
        // one only when the parent itself is unselected, the same rule countSelectedQuestions
        // uses.
        for (Unit unit : this.units) {
            if (unit.id != 0) {
                if (unit.selected) {
                    selectedIds.add(unit.id);
                }
                else {
                    for (Unit childUnit : unit.childUnits) {
                        if (childUnit.selected) {
                            selectedIds.add(childUnit.id);
                        }
                    }
                }
            }
        }

        DebugLog.logFormat("Selected ids: %s", selectedIds);

        ArrayList<Question> questions = new ArrayList<>();

        for (Long id : selectedIds) {
            DebugLog.logFormat("Loading questions for unit: %d", id);

            questions.addAll(ContentProviderQueries.queryQuestionsInGroup(this.context, id));
        }

        int questionCount = questions.size();

        DebugLog.logFormat("Selected questions: %d", questionCount);

        // Shuffling before truncation makes the kept questions a random sample across all selected
        // units. With a limit of 30, 45 matching questions keep 30, and 12 keep all 12.
        Collections.shuffle(questions);

        ArrayList<Question> questionsFinal = new ArrayList<>();

        questionsFinal.addAll(questions.subList(0,
            this.questionLimit <= questionCount ? this.questionLimit : questionCount));

        ContentProviderQueries.deleteUnassigned(this.context);

        DebugLog.logFormat("questions: %d", questionsFinal.size());

        Intent intent = new Intent();

        // Send result back to activity
        Bundle result = new Bundle();
        // The summary unit is returned along with the questions, both inside the bundle stored
        // under args_intent_extra.
        result.putParcelable("args_asset_1", this.units.get(0));
        result.putParcelableArrayList("args_assets", questionsFinal);

        intent.putExtra("args_intent_extra", result);

        // Send result back to activity
        Activity activity = (Activity) this.context;
        // The context given to the constructor must be an Activity or the cast above fails; the
        // screen closes after setting its result.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void toggleExpanded(Unit unit) {
        DebugLog.logCall();

        // Adapter position of the unit row, which is its flattened index plus 1 for the header;
        // its children occupy the rows right after it.
        int position = getPosition(unit) + 1;
        int itemCount = unit.childUnits.size();

        // Flipping after the position lookup is harmless because a unit's own position does not
        // depend on its expansion.
        unit.expanded = !unit.expanded;

        if (unit.expanded) {
            notifyItemRangeInserted(position + 1, itemCount);
        }
        else {
            notifyItemRangeRemoved(position + 1, itemCount);
        }

        // Rebinds the unit row so the arrow rotation follows the new state.
        notifyItemChanged(position);
    }

    private void updateSummary(boolean updateTitle) {
        DebugLog.logCall();

        int selectedCount = countSelectedQuestions();

        if (this.startButton != null) {
            // Starting needs at least one selected question and a limit above zero.
            this.startButton.setEnabled(selectedCount > 0 && this.questionLimit > 0);
        }

        if (this.numberText != null) {
            this.numberText.setText(String.valueOf(this.questionLimit));
        }

        if (updateTitle) {
            Unit summaryUnit = this.units.get(0);

            summaryUnit.name = this.context.getString(R.string.all_questions_x_selected_of_x,
                selectedCount, this.totalQuestions);

            // Adapter position 1 is the summary row, since the summary is index 0 in units and has
            // no parent to expand.
            notifyItemChanged(1);
        }
    }

    private void toggleSelection(Unit unit) {
        DebugLog.logCall();

        // Taps on locked premium units are ignored, and their selection stays as it was.
        if (unit.premium && !PremiumManager.getInstance().hasAccess(this.context)) {
            return;
        }

        if (unit.id != 0) {
            int position = getPosition(unit) + 1;

            unit.selected = !unit.selected;

            if (!isTopLevel(unit)) {
                // Item is a sub-topic - check if is all selected / none selected
                Unit parentUnit = findParentUnit(unit);
                boolean selected = true;

                for (Unit childUnit : parentUnit.childUnits) {
                    if (!childUnit.selected) {
                        selected = false;

                        break;
                    }
                }

                parentUnit.selected = selected;

                notifyItemChanged(getPosition(parentUnit) + 1);
            }
            else {
                // Item is a topic - check / uncheck all children items
                for (Unit childUnit : unit.childUnits) {
                    childUnit.selected = unit.selected;
                }

                // Child rows are on screen only while expanded; collapsed children pick up their
                // new state when they are next bound.
                if (unit.expanded) {
                    notifyItemRangeChanged(position + 1, unit.childUnits.size());
                }
            }

            notifyItemChanged(position);

            // Update "All questions" unit
            Unit topicUnit = this.units.get(0);
            boolean selected = true;

            // The summary is checked only when every accessible top-level unit is selected. Locked
            // units are skipped so they cannot keep it unchecked, and children are not inspected
            // here.
            for (Unit unitSelected : this.units) {
                if (unitSelected.premium &&
                    !PremiumManager.getInstance().hasAccess(this.context)) {

                    continue;
                }

                if (unitSelected.id == 0) {
                    continue;
                }

                if (!unitSelected.selected) {
                    selected = false;

                    break;
                }
            }

            topicUnit.selected = selected;

            notifyItemChanged(getPosition(topicUnit) + 1);
        }
        else {
            // All questions unit - check / uncheck all items
            unit.selected = !unit.selected;

            // Cascades the summary's new state to every accessible unit and its children, while
            // locked units keep theirs. The summary unit is in this list too and simply receives
            // the value it already has.
            for (Unit containedUnit : this.units) {
                if (containedUnit.premium &&
                    !PremiumManager.getInstance().hasAccess(this.context)) {

                    continue;
                }

                containedUnit.selected = unit.selected;

                for (Unit childUnit : containedUnit.childUnits) {
                    childUnit.selected = unit.selected;
                }
            }

            // Many rows change at once, so the whole list is rebound.
            notifyDataSetChanged();
        }
    }

    // Private helper methods
    private int countSelectedQuestions() {
        // Sums question counts by selection: a selected top-level unit counts in full, otherwise
        // only its selected children count. Example: an unselected unit whose children hold 4 and
        // 3 questions, with only the first selected, adds 4.
        int selectedCount = 0;

        for (Unit unit : this.units) {
            if (unit.id != 0) {
                if (unit.selected) {
                    selectedCount += unit.questionCount;
                }
                else {
                    for (Unit childUnit : unit.childUnits) {
                        if (childUnit.selected) {
                            selectedCount += childUnit.questionCount;
                        }
                    }
                }
            }
        }

        return selectedCount;
    }

    private boolean isTopLevel(Unit unit) {
        return unit.parentId == 0;
    }

    /**
     * Compares by identity and returns null when the unit is no unit's child.
     */
    private Unit findParentUnit(Unit targetUnit) {
        for (Unit unit : this.units) {
            for (Unit childUnit : unit.childUnits) {
                if (childUnit == targetUnit) {
                    return unit;
                }
            }
        }

        return null;
    }

    /**
     * Maps a flattened index (adapter position minus the header) to a unit, stepping over
     * collapsed units and into expanded ones. Example: for the summary, A expanded with 2
     * children, then B, index 3 passes the summary, reaches A at 1 and moves to 2, and since 2 + 2
     * > 3 it returns A's child at 3 - 2 = 1. Returns null past the end.
     */
    private Unit getItemAt(int targetPosition) {
        int position = 0;

        for (Unit unit : this.units) {
            if (position == targetPosition) {
                return unit;
            }

            position += 1;

            if (unit.expanded) {
                if (position + unit.childUnits.size() > targetPosition) {
                    return unit.childUnits.get(targetPosition - position);
                }

                position += unit.childUnits.size();
            }
        }

        return null;
    }

    /**
     * Inverse of getItemAt by identity. Children of collapsed units are not found, and a missing
     * unit gives 0, the summary's index.
     */
    private int getPosition(Unit targetUnit) {
        int position = 0;

        for (Unit unit : this.units) {
            if (targetUnit == unit) {
                return position;
            }

            position += 1;

            if (unit.expanded) {
                for (Unit childUnit : unit.childUnits) {
                    if (targetUnit == childUnit) {
                        return position;
                    }

                    position += 1;
                }
            }
        }

        return 0;
    }

    /**
     * Header row: publishes its number label through numberText and drives questionLimit from the
     * seek bar.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        private SeekBar seekBar;

        HeaderHolder(View view) {
            super(view);

            numberText = view.findViewById(R.id.text_number);

            this.seekBar = view.findViewById(R.id.seek_bar);
            this.seekBar.setMax(60);
            // Progress is set before the listener is attached, so this initial value does not call
            // updateSummary.
            this.seekBar.setProgress(questionLimit);

            this.seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        DebugLog.logCall();

                        questionLimit = progress;

                        // Passes false because the limit leaves the summary title unchanged and
                        // affects only the number label and the button state.
                        updateSummary(false);
                    }  

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Nothing to do
                    }  

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Nothing to do
                    }
            });

            // Brings the new number label, and the start button if the footer already exists, in
            // line with the current limit.
            updateSummary(false);
        }
    }

    /**
     * Footer row: routes the start button to the adapter's onClick and applies the current enabled
     * state.
     */
    private class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View view) {
            super(view);

            startButton = view.findViewById(R.id.button_start);
            startButton.setOnClickListener(AssessmentBuilderAdapter.this);

            updateSummary(false);
        }
    }

    private class UnitHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView extraInfoText;
        public CheckBox checkBox;
        public ImageView iconView;
        public CardView card;
        public ImageView arrowIcon;
        public View rightOverlay;

        public UnitHolder(View view) {
            super(view);

            DebugLog.logCall();

            // The same layout is used by UnitTreeAdapter; here the progress area and icon are
            // hidden, and bindUnit shows the icon again only for locked units.
            view.findViewById(R.id.progress_holder).setVisibility(View.GONE);
            view.findViewById(R.id.icon).setVisibility(View.GONE);

            this.titleText = view.findViewById(R.id.text_name);

            this.extraInfoText = view.findViewById(R.id.extra_info);
            this.extraInfoText.setVisibility(View.VISIBLE);

            this.checkBox = view.findViewById(R.id.check_box);
            this.checkBox.setVisibility(View.VISIBLE);

            // Click behaviour is implemented in onClick() method
            // of the adapter
            this.checkBox.setClickable(false);

            this.iconView = view.findViewById(R.id.icon);

            this.card = view.findViewById(R.id.card_view);
            // Card and overlay share the adapter's onClick, which tells them apart by view id.
            this.card.setOnClickListener(AssessmentBuilderAdapter.this);

            this.arrowIcon = view.findViewById(R.id.arrow);

            this.rightOverlay = view.findViewById(R.id.right_overlay);
            this.rightOverlay.setVisibility(View.VISIBLE);
            this.rightOverlay.setOnClickListener(AssessmentBuilderAdapter.this);
        }
    }
}
