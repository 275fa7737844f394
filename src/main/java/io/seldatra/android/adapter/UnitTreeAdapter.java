/*
 * Shows units as cards with pie charts of answer results, one level at a time. The list holds a
 * lead row followed by the child units that have questions. At the top level the lead row is a
 * "custom assessment" entry, and once a topic is opened it is that topic. In a three-level tree,
 * tapping a top-level topic reloads the list with its children and tapping the opened topic goes
 * back up. Locked rows open the upgrade screen, and any other row opens the assessment summary.
 * One extra row of type 1 is left to BaseAdAdapter.
 */
package io.seldatra.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.seldatra.android.ContentProviderQueries;
import io.seldatra.android.DebugLog;
import io.seldatra.android.Navigator;
import io.seldatra.android.PremiumManager;
import io.seldatra.android.StudyUtils;
import io.seldatra.android.model.Question;
import io.seldatra.android.model.Setting;
import io.seldatra.android.model.Unit;
import io.seldatra.android.ui.PieChart;
import io.seldatra.android.ui.PieSlice;
import io.seldatra.sociology.R;

import java.util.ArrayList;
import java.util.List;

public class UnitTreeAdapter extends BaseAdAdapter {

    private List<Unit> units;
    /**
     * Tree depth from the unit_levels setting; topics can be opened only when it equals 3.
     */
    private int levels;
    /**
     * Topic currently opened, or null at the top level; set only by loadUnits.
     */
    private Unit parentUnit;

    public UnitTreeAdapter(Context context) {
        super(context);

        DebugLog.logCall();

        this.units = new ArrayList<>();

        // Check how many levels
        this.levels = 2;

        Setting levelsSetting = ContentProviderQueries
            .queryByName(this.context, "unit_levels");

        if (levelsSetting != null) {
            this.levels = Integer.parseInt(levelsSetting.content);
        }

        DebugLog.logFormat("levels: %d", this.levels);

        loadUnits(null);
    }

    @Override
    public int getItemCount() {
        // One row beyond the units is of type 1 and handled by BaseAdAdapter, so each unit row
        // maps to units at position - 1.
        return units.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DebugLog.logFormat("position: %d", position);

        if (getItemViewType(position) != 1) {
            final int index = position - 1;
            UnitChartHolder holder = (UnitChartHolder) viewHolder;
            Unit unit = this.units.get(index);
            // Identity check: true only for the lead row while a topic is open, because parentUnit
            // is null at the top level.
            boolean parent = this.parentUnit == unit;
            boolean locked = unit.premium && !PremiumManager.getInstance().hasAccess(context);
            // Once drilled into a topic, locking follows the parent topic's premium flag for every
            // row. lockedForUser then re-checks access, so a premium user is never locked.
            locked = this.parentUnit != null ? this.parentUnit.premium : locked;

            DebugLog.logFormat("parent: %b", parent);

            final boolean lockedForUser = locked && !PremiumManager.getInstance().hasAccess(context);

            // Ordinary rows get light cards with dark text. The lead row gets a grey card,
            // upper-case text only for id 0, and an arrow only when it is the opened topic.
            if (unit.id != 0 && !parent) {
                holder.extraInfoText.setVisibility(View.VISIBLE);
                holder.extraInfoText.setTextColor(ContextCompat.getColor(context, R.color.grey));
                holder.nameText.setAllCaps(false);
                holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_light));
                holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.dark));
                holder.arrowIcon.setVisibility(View.GONE);
            }
            else {
                holder.extraInfoText.setVisibility(View.VISIBLE);
                holder.extraInfoText.setTextColor(ContextCompat.getColor(context, R.color.light));
                holder.nameText.setAllCaps(unit.id == 0);
                holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.grey));
                holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.card_light));
                holder.arrowIcon.setVisibility(parent ? View.VISIBLE : View.GONE);
            }

            bindChart(holder, unit, lockedForUser, parent);

            holder.card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // index is captured at bind time; every load calls notifyDataSetChanged,
                    // so rows are rebound with fresh positions.
                    Unit selectedUnit = units.get(index);

                    // The order matters: the opened topic goes back up even when locked, and
                    // opening a topic comes before the lock check, so locked topics can still be
                    // opened to show their children.
                    if (parentUnit == selectedUnit) {
                        loadUnits(null);
                    }
                    else if (levels == 3 && parentUnit == null && selectedUnit.id != 0) {
                        loadUnits(selectedUnit);
                    }
                    else if (lockedForUser) {
                        Navigator.launchUpgrade(context);
                    }
                    else {
                        // The id > 0 flag separates real units from the custom entry, and the
                        // displayed name, already without its first word, is passed along.
                        Navigator.launchActivity(context,
                            Navigator.Destination.ACTIVITY_VIEW_ASSESSMENT_SUMMARY, selectedUnit,
                                null,  null, selectedUnit.id > 0, index,
                                    (String) holder.nameText.getText());
                    }
                }
            });
        }
        else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeValue) {
        DebugLog.logFormat("type: %s", typeValue);

        if (typeValue != 1) {
            View view = LayoutInflater.from(this.context)
                    .inflate(R.layout.view_unit_list_item, parent, false);

            return new UnitChartHolder(this.context, view);
        }
        else {
            return super.onCreateViewHolder(parent, typeValue);
        }
    }

    // Private helper methods
    private void loadUnits(Unit parentUnit) {
        DebugLog.logFormat("parentUnitId: %s", parentUnit);

        // The field takes the argument before the null case below replaces the local variable. At
        // the top level the field therefore stays null, and the custom entry is not treated as the
        // opened topic.
        this.parentUnit = parentUnit;

        this.units = new ArrayList<>();
        
        // Children of the given topic, or the top-level units under id 0.
        ArrayList<Unit> units = ContentProviderQueries.queryChildren(this.context,
            parentUnit != null ? parentUnit.id : 0);
        
        for (Unit unit : units) {
            DebugLog.logFormat("Loading unit: %s", unit.name);

            int questionCount = ContentProviderQueries.countQuestionsInGroup(this.context, unit.id);

            // Units without questions are left out of the list.
            if (questionCount > 0) {
                this.units.add(unit);
            }
        }

        // Add the parent unit, or a custom assessment item, to the beginning of the list
        if (parentUnit == null) {
            parentUnit = new Unit();
            parentUnit.name = context.getString(R.string.custom_assessment);
        }
        
        this.units.add(0, parentUnit);

        // Every load replaces the whole list, so all rows are rebound with fresh indexes.
        notifyDataSetChanged();
    }

    private void bindChart(UnitChartHolder viewHolder, Unit unit, boolean locked, boolean parent) {
        DebugLog.logCall();

        ArrayList<PieSlice> sliceValues = new ArrayList<>();

        // Calculate percentage of correct/incorrect questions
        int correctCount = 0;
        int inCorrectCount = 0;
        float percentageCorrect = 0;
        long averageDuration = 0;

        ArrayList<Question> questions = new ArrayList<>();

        // Check if should load by unit group, or all questions
        if (unit.id != 0) {
            questions.addAll(ContentProviderQueries.queryQuestionsInGroup(this.context, unit.id));
        }
        else {
            questions.addAll(ContentProviderQueries.queryAutogeneratedQuestions(this.context));
        }

        long totalDuration = 0;

        for (Question question : questions) {
            // 5 = answered correctly, 6 = answered incorrectly
            if (5 == question.answer_state_state) {
                correctCount += 1;
                totalDuration += question.state_time;
            }
            else if (6 == question.answer_state_state) {
                inCorrectCount += 1;
                totalDuration += question.state_time;
            }
        }

        boolean asked = correctCount + inCorrectCount > 0;

        // Example: 3 correct and 1 incorrect give 100 / 4 * 3 = 75 percent. The average is the
        // time of those 4 answers divided by 4, rounded down. Unanswered questions add neither to
        // the count nor to the time.
        if (asked) {
            averageDuration = totalDuration / (correctCount + inCorrectCount);
            percentageCorrect = (float) (100f / (correctCount + inCorrectCount) *  correctCount);

            DebugLog.logFormat("percentCorrect: %s", percentageCorrect);

            // For assessment charts for units + 'all questions' item

            // Regular unit: correct vs incorrect
            if (unit.id != 0 && unit != this.parentUnit) {
                PieSlice valueCorrect = new PieSlice();
                valueCorrect.setValue(percentageCorrect);
                valueCorrect.setColor(ContextCompat.getColor(context, R.color.correct));

                sliceValues.add(valueCorrect);

                PieSlice valueInCorrect = new PieSlice();
                valueInCorrect.setValue(100f - percentageCorrect);
                valueInCorrect.setColor(ContextCompat.getColor(context, R.color.incorrect));

                sliceValues.add(valueInCorrect);
            }
            else {
                PieSlice valueCorrect = new PieSlice();
                valueCorrect.setValue(percentageCorrect);
                valueCorrect.setColor(ContextCompat.getColor(context, R.color.correct));

                sliceValues.add(valueCorrect);

                PieSlice valueInCorrect = new PieSlice();
                valueInCorrect.setValue(100f - percentageCorrect);
                valueInCorrect.setColor(ContextCompat.getColor(context, R.color.light));

                sliceValues.add(valueInCorrect);
            }
        }
        else {
            // With nothing answered the chart is one full slice: light for the custom entry and
            // the opened topic, grey for ordinary rows.
            if (unit.id == 0) {
                PieSlice valueNotAsked = new PieSlice();
                valueNotAsked.setValue(100f);
                valueNotAsked.setColor(ContextCompat.getColor(context, R.color.light));

                sliceValues.add(valueNotAsked);
            }
            else {
                PieSlice valueNotAsked = new PieSlice();
                valueNotAsked.setValue(100f);
                valueNotAsked.setColor(ContextCompat.getColor(context,
                    unit == this.parentUnit ? R.color.light : R.color.grey));

                sliceValues.add(valueNotAsked);
            }
        }

        // Update views
        viewHolder.extraInfoText.setVisibility(View.VISIBLE);

        // Locked rows show only a lock icon, blue on ordinary rows and white on the lead row, plus
        // the question count; the chart is hidden.
        if (locked) {
            // Subscription only unit

            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context,
                unit.id != 0 && unit != this.parentUnit ? R.drawable.ic_lock_blue
                    : R.drawable.ic_lock_white));

            viewHolder.extraInfoText.setText("(" + questions.size() + ")");

            viewHolder.chart.setVisibility(View.GONE);

            viewHolder.checkIcon.setVisibility(View.GONE);
        }
        else {
            viewHolder.chart.setVisibility(View.VISIBLE);

            // Rows that open a results screen show the percent and the time, while the lead row
            // and topics that open into children show a quiz icon. For example, 75 percent over 4
            // questions reads "75% - " plus the formatted average and "   (4)", and an unanswered
            // row reads just "   (4)".
            if (!parent && !(this.levels == 3 && this.parentUnit == null && unit.id != 0)) {
                // Unit is not the parent and has no sub-topics, so load chart

                viewHolder.extraInfoText.setText((asked ?

                    // Show percentage correct and duration when progress > 0%
                    Math.round(percentageCorrect) + "% - " +
                        StudyUtils.formatDuration(averageDuration) : "") +

                            "   (" + questions.size() + ")");

                viewHolder.progressHolder.setVisibility(View.VISIBLE);

                // Set no action icon
                viewHolder.iconView.setVisibility(View.GONE);
            }
            else {
                // Unit = parent or is a topic with sub-topics
                // so show a quiz icon instead of the progress chart

                viewHolder.extraInfoText.setText("(" + questions.size() + ")");

                viewHolder.progressHolder.setVisibility(View.GONE);

                viewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context,
                    parent ? R.drawable.ic_quiz_white : R.drawable.ic_quiz_dark));

                viewHolder.iconView.setVisibility(View.VISIBLE);
            }
        }

        viewHolder.nameText.setText(StudyUtils.removeFirstWord(unit.name));

        // The chart is set up again on every bind because holders are reused across units.
        viewHolder.chart.setCenterTextSize(0);
        viewHolder.chart.setPercentTextSize(0);
        viewHolder.chart.setAnimatedFlag(true);
        viewHolder.chart.setAnimatorDuration(400);
        viewHolder.chart.setStartAngle(270f);
        viewHolder.chart.setPieData(sliceValues);
    }
    
    /**
     * Looks up the card's views once; onBindViewHolder and bindChart fill them for each unit.
     */
    public static class UnitChartHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public View progressHolder;
        public PieChart chart;
        public ImageView checkIcon;
        public TextView nameText;
        public ImageView iconView;
        public TextView extraInfoText;
        public ImageView arrowIcon;
        
        public UnitChartHolder(Context context, View view) {
            super(view);

            this.card = view.findViewById(R.id.card_view);
            this.progressHolder = view.findViewById(R.id.progress_holder);
            this.chart = view.findViewById(R.id.chart_progress);
            this.checkIcon = view.findViewById(R.id.chart_check);

            this.nameText = view.findViewById(R.id.text_name);
            this.iconView = view.findViewById(R.id.icon);
            this.extraInfoText = view.findViewById(R.id.extra_info);
            this.arrowIcon = view.findViewById(R.id.arrow);
        }
    }
}
