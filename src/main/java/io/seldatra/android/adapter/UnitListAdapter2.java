/*
 * Fills a RecyclerView with a drill-down browser of study units. Rows after the first position
 * are, in order: an optional breadcrumb row for the deepest opened unit, the child units of the
 * current parent, then extra rows for lessons, practice questions, flashcards and glossary.
 * Tapping a unit pushes it onto navPath, or pops back when it is the breadcrumb. It then
 * re-queries ContentProviderQueries and calls setItems, which redraws the whole list. Premium
 * locking is worked out on each bind, and view type 1 is left to BaseAdAdapter.
 */
package io.seldatra.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.seldatra.android.ContentProviderQueries;
import io.seldatra.android.DebugLog;
import io.seldatra.android.Navigator;
import io.seldatra.android.PremiumManager;
import io.seldatra.android.StudyUtils;
import io.seldatra.android.fragments.FlashcardListFragment;
import io.seldatra.android.model.Flashcard;
import io.seldatra.android.model.Model;
import io.seldatra.android.model.Question;
import io.seldatra.android.model.Resource;
import io.seldatra.android.model.Section;
import io.seldatra.android.model.Unit;
import io.seldatra.android.ui.PieChart;
import io.seldatra.android.ui.PieSlice;
import io.seldatra.sociology.R;

import java.util.ArrayList;
import java.util.List;

public class UnitListAdapter2 extends BaseAdAdapter {
    /**
     * Passed, after StudyUtils.removeFirstWord, as the title of the flashcard and glossary
     * screens. It is null after construction until a unit is tapped.
     */
    private String title;
    /**
     * Child units of the current parent, listed right after the breadcrumb row.
     */
    private List<Unit> units = new ArrayList<>();
    /**
     * Units opened from the root down, so the first element is the top-level unit. Only the last
     * element is shown, as a single breadcrumb row. The first element decides premium locking for
     * every row inside it.
     */
    private List<Unit> navPath = new ArrayList<>();
    /**
     * Rows listed after the units: lessons first, then practice, flashcard and glossary rows when
     * the unit has any.
     */
    private List<RowItem> extras = new ArrayList<>();

    public UnitListAdapter2(Context context) {
        super(context);
        DebugLog.logCall();
        // Each root lesson is wrapped in a one-element list with count 1 and parent id 0. No
        // practice, flashcard or glossary rows are built at the root.
        final ArrayList<RowItem> lessons = new ArrayList<>();
        for (final Resource lesson : ContentProviderQueries.queryLessonsByUnit(this.context, 0L)) {
            lessons.add(new RowItem(1, 1, 0L, new ArrayList<Model>() {{ add(lesson); }}));
        }
        setItems(ContentProviderQueries.queryChildren(this.context, 0), lessons, null);
    }
    /**
     * Draws a two-slice pie of the correct share and the remainder up to 100, so a score of 40
     * gives slices of 40 and 60. Slice and check colours depend on whether item is a Unit or a
     * Resource.
     */
    private void bindProgress(UnitViewHolder holder, Model item, float correctPercent, boolean isLocked, int lockDrawable) {
        DebugLog.logCall();
        ArrayList<PieSlice> pieSlices = new ArrayList<>();
        PieSlice correctSlice, wrongSlice;
        correctSlice = new PieSlice();
        correctSlice.setValue(correctPercent);
        pieSlices.add(correctSlice);
        wrongSlice = new PieSlice();
        wrongSlice.setValue(100f - correctPercent);
        pieSlices.add(wrongSlice);
        // Exact float comparison: only a full 100 swaps the pie for the check icon, while 99.9
        // still shows the pie.
        if (correctPercent == 100f) {
            holder.pieChart.setVisibility(View.GONE);
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.pieChart.setVisibility(View.VISIBLE);
            holder.checkIcon.setVisibility(View.GONE);
        }
        if (item instanceof Unit) {
            int remainderColor;
            // The breadcrumb unit sits on a grey card, so its remainder slice uses card_light
            // rather than light.
            if (navPath.contains(item)) {
                correctSlice.setColor(ContextCompat.getColor(context, R.color.button_blue_enabled));
                remainderColor = ContextCompat.getColor(context, R.color.card_light);
            } else {
                correctSlice.setColor(ContextCompat.getColor(context, R.color.button_blue_enabled));
                remainderColor = ContextCompat.getColor(context, R.color.light);
            }
            wrongSlice.setColor(remainderColor);
            holder.checkIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_check_circle_blue));
        } else if (item instanceof Resource) {
            correctSlice.setColor(ContextCompat.getColor(context, R.color.color_primary));
            wrongSlice.setColor(ContextCompat.getColor(context, R.color.light));
            holder.checkIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_check_circle_white));
        }
        // Must come after the pie/check visibility choice above, so that a locked row hides both
        // whatever the score.
        showLockIcon(holder, isLocked, lockDrawable);
        // Zero text sizes keep the pie free of labels. It animates from a start angle of 270 with
        // a duration of 400.
        holder.pieChart.setCenterTextSize(0);
        holder.pieChart.setPercentTextSize(0);
        holder.pieChart.setAnimatedFlag(true);
        holder.pieChart.setAnimatorDuration(400);
        holder.pieChart.setStartAngle(270);
        holder.pieChart.setPieData(pieSlices);
    }
    /**
     * Advances the flashcard filter stored as the tag of savedIcon, then draws the icon, alpha and
     * label for the new value, so the display matches the tag left behind. The cycle is
     * EVERYTHING, SAVED_ONLY, UNSAVED_ONLY, then back to EVERYTHING. UNSET, set by the holder
     * constructor, joins the cycle at EVERYTHING. The tag must be non-null, because switching on a
     * null enum throws.
     */
    private static void cycleSavedState(Context context, UnitViewHolder holder) {
        DebugLog.logCall();
        FlashcardListFragment.SavedFilter savedFilter = (FlashcardListFragment.SavedFilter) holder.savedIcon.getTag();
        DebugLog.logFormat("state: %s", savedFilter);
        // Only the first call, from UNSET, makes the saved toggle and label visible; later calls
        // leave their visibility alone.
        if (savedFilter == FlashcardListFragment.SavedFilter.UNSET) {
            holder.savedIcon.setVisibility(View.VISIBLE);
            holder.savedStatusText.setVisibility(View.VISIBLE);
        }
        switch (savedFilter) {
            // UNSET falls through to the UNSAVED_ONLY branch, so both move on to EVERYTHING.
            case UNSET:
            case UNSAVED_ONLY:
                holder.savedIcon.setAlpha(0.2f);
                holder.savedIcon.setImageResource(R.drawable.ic_favorite_border_white);
                holder.savedStatusText.setText(context.getString(R.string.flashcards_selected_all));
                holder.savedIcon.setTag(FlashcardListFragment.SavedFilter.EVERYTHING);
                break;
            case EVERYTHING:
                holder.savedIcon.setAlpha(0.8f);
                holder.savedIcon.setImageResource(R.drawable.ic_favorite_white);
                holder.savedStatusText.setText(context.getString(R.string.flashcards_selected_saved));
                holder.savedIcon.setTag(FlashcardListFragment.SavedFilter.SAVED_ONLY);
                break;
            case SAVED_ONLY:
                holder.savedIcon.setAlpha(0.8f);
                holder.savedIcon.setImageResource(R.drawable.ic_favorite_border_white);
                holder.savedStatusText.setText(context.getString(R.string.flashcards_selected_unsaved));
                holder.savedIcon.setTag(FlashcardListFragment.SavedFilter.UNSAVED_ONLY);
                break;
        }
    }

    /**
     * When locked, the icon slot shows lockDrawable and both pie and check are hidden. When
     * unlocked, only the icon is hidden, and pie and check keep whatever visibility the caller
     * gave them.
     */
    private void showLockIcon(UnitViewHolder holder, boolean isLocked, int lockDrawable) {
        if (isLocked) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, lockDrawable));
            holder.pieChart.setVisibility(View.GONE);
            holder.checkIcon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the given lists by reference without copying them, then redraws every row. units and
     * extras must be non-null because their sizes are logged; title may be null.
     */
    public void setItems(ArrayList<Unit> units, ArrayList<RowItem> extras, String title) {
        this.units = units;
        this.extras = extras;
        this.title = title;
        DebugLog.logFormat("unitSize: %d, extraSize: %d", units.size(), extras.size());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One row per unit and per extra, one breadcrumb row when navPath is not empty, plus one
        // for the first position, which onBindViewHolder skips by subtracting one. With two opened
        // units, three children and two extras this is 3 + 1 + 2 + 1 = 7.
        return units.size() + (navPath.size() == 0 ? 0 : 1) + extras.size() + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        int type = getItemViewType(position);
        // View type 1 is bound by the base adapter
        if (type != 1) {
            // index counts rows after the first position. Example with navPath [A, B], three units
            // and two extras: position 1 gives index 0 and the breadcrumb B. Position 2 gives
            // units[0]. Position 5 gives unitIndex 3, past the three units, so it becomes
            // extras[0].
            final int index = position - 1;
            final UnitViewHolder holder = (UnitViewHolder)viewHolder;
            final Object item;
            int navSize = navPath.size() == 0 ? 0 : 1;
            if (navSize > index) {
                item = navPath.get(navPath.size() - 1);
            } else {
                int unitIndex = index - navSize;
                List<?> newItems;
                int unitSize = units.size();
                if (unitSize > unitIndex) {
                    newItems = units;
                } else {
                    newItems = extras;
                    unitIndex -= unitSize;
                }
                item = newItems.get(unitIndex);
            }
            final boolean isLocked;
            // Inside a unit, every row takes the lock of the top-level unit navPath.get(0). At the
            // root only premium units are locked, so root lesson rows are never locked.
            if (navPath.size() > 0) {
                isLocked = navPath.get(0).premium && !PremiumManager.getInstance().hasAccess(context);
            } else {
                isLocked = item instanceof Unit && ((Unit) item).premium && !PremiumManager.getInstance().hasAccess(context);
            }
            // Holders are recycled, so toolbar, extra text, arrow, typeface and background from a
            // previous row are reset before the branch for this item.
            holder.card.setTag(item);
            holder.toolbar.setVisibility(View.GONE);
            holder.extraText.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
            holder.nameText.setTypeface(null, Typeface.BOLD);
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_light));
            final Unit unit;
            if (item instanceof Unit) {
                unit = (Unit)item;
                // True for the breadcrumb row, which gets an arrow, a grey card and light text.
                boolean navigated = navPath.contains(item);
                holder.arrow.setVisibility(navigated ? View.VISIBLE : View.GONE);
                if (navigated) {
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.grey));
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.card_light));
                } else {
                    holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_light));
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.dark));
                }
                holder.nameText.setText(unit.name);
                holder.progressHolder.setVisibility(View.VISIBLE);
                // The unit's average score feeds the pie. The white lock on the grey breadcrumb
                // card and the blue one elsewhere keep the lock visible against the card colour.
                bindProgress(holder, unit, ContentProviderQueries.queryAverageScore(context, unit.id), isLocked, navigated ? R.drawable.ic_lock_white : R.drawable.ic_lock_blue);
                holder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a unit already in navPath goes back: navPath is cut just before
                        // it, and the list shows its parent's children, or the root when it is the
                        // first element. Any other unit is pushed, and its own children are
                        // listed. Example with navPath [A, B]: tapping B gives bound 1, parentId
                        // B.parentId and navPath [A]. Tapping A gives bound 0, parentId 0 and an
                        // empty navPath.
                        long parentId;
                        if (navPath.contains(unit)) {
                            int bound = navPath.indexOf(unit);
                            if (bound > 0) {
                                // navPath.get(bound) is the tapped unit itself, so parentId
                                // becomes the id of its parent.
                                Unit parent = navPath.get(bound);
                                parentId = parent.parentId;
                            } else {
                                parentId = 0;
                            }
                            // subList returns a view backed by the old list, and later adds to
                            // navPath go through that view.
                            navPath = navPath.subList(0, bound);
                        } else {
                            parentId = unit.id;
                            navPath.add(unit);
                        }
                        // Everything is re-queried on each tap; nothing from the previous level is
                        // reused.
                        final ArrayList<Unit> nextUnits = ContentProviderQueries.queryChildren(context, parentId);
                        ArrayList<RowItem> nextPaths = new ArrayList<>();
                        // At the root only lessons are listed, as in the constructor. Inside a
                        // unit the lessons come first, then practice, flashcard and glossary rows,
                        // each added only when its query returns something. The order of these
                        // blocks fixes the order of the extra rows.
                        if (parentId == 0) {
                            for (final Resource lesson : ContentProviderQueries.queryLessonsByUnit(context, 0L)) {
                                nextPaths.add(new RowItem(1, 1, 0L, new ArrayList<Model>() {{ add(lesson); }}));
                            }
                        } else {
                            for (final Resource lesson : ContentProviderQueries.queryLessonsByUnit(context, parentId)) {
                                nextPaths.add(new RowItem(1, 1, parentId, new ArrayList<Model>() {{ add(lesson); }}));
                            }
                            ArrayList<Question> questions = ContentProviderQueries.queryQuestionsInGroup(context, parentId);
                            int questionSize = questions.size();
                            if (questionSize > 0) {
                                final ArrayList<Model> questionList = new ArrayList<>();
                                questionList.addAll(questions);
                                // The practice row holds all questions of the group, and their
                                // number as count.
                                nextPaths.add(new RowItem(2, questionSize, parentId, questionList));
                            }
                            // Queried with EVERYTHING, so the row appears whenever the group has
                            // any flashcard. The count shown is re-queried at bind time with the
                            // holder's current filter.
                            ArrayList<Flashcard> flashcards = ContentProviderQueries.queryFlashcards(context, parentId, FlashcardListFragment.SavedFilter.EVERYTHING);
                            int flashcardSize = flashcards.size();
                            if (flashcardSize > 0) {
                                ArrayList<Model> flashcardList = new ArrayList<>();
                                flashcardList.addAll(flashcards);
                                nextPaths.add(new RowItem(4, flashcardSize, parentId, flashcardList));
                            }
                            ArrayList<Section> sections = ContentProviderQueries.queryGlossaryTerms(context, parentId);
                            int sectionSize = sections.size();
                            if (sectionSize > 0) {
                                ArrayList<Model> assetList = new ArrayList<>();
                                assetList.addAll(sections);
                                // Glossary uses type 3 but is listed after the flashcard row
                                // because of the block order here.
                                nextPaths.add(new RowItem(3, sectionSize, parentId, assetList));
                            }
                        }
                        // Replaces units and extras; the title is the name of the unit now
                        // listed, or the clicked unit's name at the root.
                        setItems(nextUnits, nextPaths, navPath.isEmpty() ? unit.name : navPath.get(navPath.size() - 1).name);
                    }
                });
            } else if (item instanceof RowItem) {
                final RowItem rowItem = (RowItem)item;
                // Row types: 1 lesson, 2 practice, 3 glossary, 4 flashcards
                switch (rowItem.type) {
                    case 1:
                        // Lesson rows hold exactly one Resource, put there by the constructor or
                        // by the unit tap handler.
                        final Resource lesson = (Resource) rowItem.items.get(0);
                        holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.button_blue_enabled));
                        holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.card_light));
                        // At the root a lesson row shows its own name and a study icon with no
                        // progress. Inside a unit it shows the generic lesson label and the
                        // lesson's score as a pie, with a white lock on the blue card.
                        if (navPath.size() == 0) {
                            holder.nameText.setText(lesson.name);
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_study_white));
                            holder.progressHolder.setVisibility(View.GONE);
                        } else {
                            holder.nameText.setText(context.getString(R.string.lesson));
                            holder.icon.setVisibility(View.GONE);
                            holder.progressHolder.setVisibility(View.VISIBLE);
                            bindProgress(holder, lesson, ContentProviderQueries.queryScore(context, lesson.id), isLocked, R.drawable.ic_lock_white);
                        }
                        // The listener captures isLocked as it was at bind time.
                        holder.card.setOnClickListener(new LessonClickListener(this, isLocked, lesson));
                        break;

                    case 2:
                        holder.nameText.setText(context.getString(R.string.section_practice));
                        holder.extraText.setVisibility(View.VISIBLE);
                        holder.extraText.setText("(" + rowItem.count + ")");
                        holder.extraText.setTextColor(ContextCompat.getColor(context, R.color.grey));
                        holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.dark));
                        holder.progressHolder.setVisibility(View.VISIBLE);
                        holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.light));
                        holder.checkIcon.setVisibility(View.GONE);

                        // The parent unit and its questions are queried again rather than read
                        // from rowItem.items, so the score reflects the data at bind time. The
                        // unit with rowItem.parentId must exist, or parent.id fails.
                        final Unit parent = ContentProviderQueries.queryUnitById(context, rowItem.parentId);
                        ArrayList<Question> questions = ContentProviderQueries.queryQuestionsInGroup(context, parent.id);
                        ArrayList<PieSlice> pieSlices = new ArrayList<>();
                        long totalTime = 0;
                        int correct = 0, incorrect = 0;
                        // Answer state 5 counts as correct, 6 as incorrect; other states are skipped
                        for (Question question : questions) {
                            if (5 == question.answer_state_state) {
                                correct++;
                                totalTime += question.state_time;
                            } else if (6 == question.answer_state_state) {
                                incorrect++;
                                totalTime += question.state_time;
                            }
                        }
                        // Only answered questions count toward score and time. Example: 3 correct
                        // and 1 incorrect give size 4, and 100 / 4 * 3 = 75, drawn as slices of 75
                        // and 25 in the correct and incorrect colours. With nothing answered, one
                        // full grey slice is drawn instead.
                        int size = correct + incorrect;
                        boolean scoreValid = size > 0;
                        DebugLog.logFormat("hasProgress: %b", scoreValid);
                        float correctPercent = 0;
                        if(scoreValid) {
                            long averageTime = totalTime / size;
                            correctPercent = (100f / size) * ((float) correct);
                            DebugLog.logFormat("percentCorrect: %s", correctPercent);
                            PieSlice correctSlice = new PieSlice();
                            correctSlice.setValue(correctPercent);
                            correctSlice.setColor(ContextCompat.getColor(context, R.color.correct));
                            pieSlices.add(correctSlice);
                            PieSlice wrongSlice = new PieSlice();
                            wrongSlice.setValue(100f - correctPercent);
                            wrongSlice.setColor(ContextCompat.getColor(context, R.color.incorrect));
                            pieSlices.add(wrongSlice);
                        } else {
                            PieSlice slice = new PieSlice();
                            slice.setValue(100f);
                            slice.setColor(ContextCompat.getColor(context, R.color.grey));
                            pieSlices.add(slice);
                        }
                        holder.extraText.setVisibility(View.VISIBLE);
                        holder.progressHolder.setVisibility(View.VISIBLE);
                        holder.icon.setVisibility(View.GONE);
                        // Replaces the "(count)" text set above. With a score it reads like "75% -
                        // ", then the formatted total time of the answered questions, then the
                        // number of all questions in the group, answered or not. Without a score
                        // only that number remains.
                        holder.extraText.setText((scoreValid ? String.valueOf(Math.round(correctPercent)) + "% - " + StudyUtils.formatDuration(totalTime) : "")
                                + "   (" + questions.size() + ")");
                        holder.pieChart.setVisibility(View.VISIBLE);
                        holder.pieChart.setCenterTextSize(0);
                        holder.pieChart.setPercentTextSize(0);
                        holder.pieChart.setAnimatedFlag(true);
                        holder.pieChart.setAnimatorDuration(400);
                        holder.pieChart.setStartAngle(270);
                        holder.pieChart.setPieData(pieSlices);
                        // A locked row hides the whole progress area and shows a blue lock in the
                        // icon slot.
                        if (isLocked) {
                            holder.progressHolder.setVisibility(View.GONE);
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock_blue));
                        } else {
                            holder.progressHolder.setVisibility(View.VISIBLE);
                        }
                        holder.card.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isLocked) {
                                    Navigator.launchUpgrade(context);
                                } else {
                                    Navigator.launchActivity(context, Navigator.Destination.ACTIVITY_VIEW_ASSESSMENT_SUMMARY, parent, null, null, true, 0, parent.name);
                                }
                            }
                        });
                        break;

                    case 4:
                        // The filter belongs to this holder's savedIcon tag, not to rowItem, so a
                        // recycled holder keeps the filter last chosen on it.
                        final FlashcardListFragment.SavedFilter filter = (FlashcardListFragment.SavedFilter)holder.savedIcon.getTag();
                        DebugLog.logFormat("Setting up flashcard item (%d, status: %s)", index, filter);
                        holder.toolbar.setVisibility(View.VISIBLE);
                        // Advances the filter on this holder, then rebinds the row, so the count
                        // below is re-queried with the new tag.
                        holder.toolbar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cycleSavedState(context, holder);
                                notifyItemChanged(position, filter);
                            }
                        });
                        // With parentId 0, flashcards matching the filter are counted across all
                        // groups; otherwise only within the group. The tap handler reuses this
                        // count, so zero shows a toast instead of opening the pager.
                        final int groupCount = rowItem.parentId == 0 ? ContentProviderQueries.countFlashcardsFiltered(context, filter) : ContentProviderQueries.countFlashcardsInGroup(context, rowItem.parentId, filter);
                        DebugLog.logFormat("assetView.size: %d, states: %d", rowItem.count, groupCount);
                        holder.nameText.setText(context.getString(R.string.section_flashcards));
                        holder.extraText.setVisibility(View.VISIBLE);
                        holder.extraText.setText("(" + groupCount + ")");
                        holder.extraText.setTextColor(ContextCompat.getColor(context, R.color.grey));
                        holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.dark));
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_flashcards_dark));
                        holder.progressHolder.setVisibility(View.GONE);
                        holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.light));
                        // A locked row swaps the flashcard icon for a blue lock but keeps the
                        // count visible.
                        if (isLocked) {
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock_blue));
                        }
                        holder.card.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isLocked) {
                                    Navigator.launchUpgrade(context);
                                } else if (groupCount == 0) {
                                    Toast.makeText(context, R.string.no_flashcards_available, Toast.LENGTH_LONG).show();
                                } else {
                                    // The flashcards are queried again at tap time with the filter
                                    // captured at bind time.
                                    Navigator.launchActivity(context, Navigator.Destination.ACTIVITY_VIEWPAGER_FLASHCARDS_ASSETS, null, ContentProviderQueries.queryFlashcards(context, rowItem.parentId, filter), null, false, 0, StudyUtils.removeFirstWord(title));
                                }
                            }
                        });
                        break;

                    case 3:
                        holder.nameText.setText(context.getString(R.string.section_glossary));
                        holder.extraText.setVisibility(View.VISIBLE);
                        holder.extraText.setText("(" + rowItem.count + ")");
                        holder.extraText.setTextColor(ContextCompat.getColor(context, R.color.grey));
                        holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.dark));
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_glossary_dark));
                        holder.progressHolder.setVisibility(View.GONE);
                        holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.light));
                        // Same lock handling as the flashcard row.
                        if (isLocked) {
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock_blue));
                        }
                        holder.card.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isLocked) {
                                    Navigator.launchUpgrade(context);
                                } else {
                                    // Unlike flashcards, the glossary screen gets the sections
                                    // stored in rowItem.items when the unit was opened, with no
                                    // filter.
                                    Navigator.launchActivity(context, Navigator.Destination.ACTIVITY_VIEWPAGER_GLOSSARIES_ASSETS, null, rowItem.items, null, false, 0, StudyUtils.removeFirstWord(title));
                                }
                            }
                        });
                        break;
                }
            }
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DebugLog.logFormat("type: %s", viewType);
        // Every type except 1 uses the unit list layout; type 1 comes from BaseAdAdapter.
        if (viewType != 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_unit_list_item, parent, false);
            return new UnitViewHolder(context, itemView);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Caches the views of one unit list item. The constructor sets the saved-filter tag to UNSET
     * and cycles it once, so each new holder starts at EVERYTHING with the saved toggle and label
     * visible.
     */
    public static class UnitViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public View progressHolder;
        public PieChart pieChart;
        public ImageView checkIcon;
        public TextView nameText;
        public ImageView icon;
        public TextView extraText;
        public ImageView arrow;
        public View toolbar;
        public TextView savedStatusText;
        public ImageView savedIcon;

        public UnitViewHolder(Context context, final View view) {
            super(view);
            DebugLog.logCall();
            card = view.findViewById(R.id.card_view);
            progressHolder = view.findViewById(R.id.progress_holder);
            pieChart = view.findViewById(R.id.chart_progress);
            checkIcon = view.findViewById(R.id.chart_check);
            nameText = view.findViewById(R.id.text_name);
            icon = view.findViewById(R.id.icon);
            extraText = view.findViewById(R.id.extra_info);
            arrow = view.findViewById(R.id.arrow);
            toolbar = view.findViewById(R.id.view_toolbar);
            savedStatusText = view.findViewById(R.id.saved_status_text);
            savedIcon = view.findViewById(R.id.icon_saved);
            // Must come before cycleSavedState, which switches on this tag.
            savedIcon.setTag(FlashcardListFragment.SavedFilter.UNSET);
            cycleSavedState(context, this);
        }
    }

    /**
     * One row listed after the units. type uses the codes given in onBindViewHolder. count is the
     * number of models when the row was built. parentId is the unit id, or 0 at the root. items
     * holds the models gathered for the row.
     */
    private class RowItem {
        public int type;
        public int count;
        public long parentId;
        public ArrayList<Model> items = new ArrayList<>();

        public RowItem(int type, int count, long parentId, ArrayList<Model> assets) {
            this.type = type;
            this.count = count;
            this.parentId = parentId;
            this.items = assets;
        }
    }
}
