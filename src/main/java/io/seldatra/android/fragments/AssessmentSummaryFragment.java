/*
 * Shows a summary of one assessment's answers and is the starting point for taking or reviewing
 * it. On each resume it reloads the question list, counts the answers marked correct or incorrect
 * and sums their times. updateSummary then fills the score, the counts, the times and the pie
 * chart, and populateQuestions builds one tappable row per question. Clicks all pass through
 * onClick: the start button either opens the builder when the id is 0 or shuffles the questions
 * and hands them to startAssessment, while the review button and the rows open the review pager.
 */
package io.seldatra.android.fragments;

import static io.seldatra.android.DebugLog.logCall;
import static io.seldatra.android.DebugLog.logFormat;
import static io.seldatra.android.DebugLog.logValue;
import static io.seldatra.android.Navigator.Destination.ACTIVITY_VIEWPAGER_QUESTIONS;
import static io.seldatra.android.Navigator.Destination.ACTIVITY_VIEWPAGER_QUESTIONS_REVIEW;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.seldatra.android.ContentProviderQueries;
import io.seldatra.android.Navigator;
import io.seldatra.android.StudyUtils;
import io.seldatra.android.state.ProgressEntry;
import io.seldatra.android.model.Question;
import io.seldatra.android.model.Unit;
import io.seldatra.android.ui.CustomWebView;
import io.seldatra.android.ui.PieChart;
import io.seldatra.android.ui.PieSlice;
import io.seldatra.sociology.R;

import java.util.ArrayList;
import java.util.Collections;

//================================================================================
// Collect assessment data and display stats, for starting an assessment or
// launching review

public class AssessmentSummaryFragment extends BaseFragment {

    /**
     * Copied from the inherited includeSubcategories in onCreate. It chooses the query in onResume
     * and is passed on to both pagers.
     */
    private boolean subcategoriesIncluded;
    /**
     * True only when at least one loaded question has answer state 5 or 6. It guards the average
     * division and decides the chart slices, the button wording and whether the review card shows.
     */
    private boolean hasProgress;

    private Unit assessment;
    /**
     * Starts empty and is replaced by a fresh query on every onResume. The start button shuffles
     * it in place, so a review opened later in the same resume sees the shuffled order.
     */
    private ArrayList<Question> questions = new ArrayList<>();

    /**
     * Sum of state_time over answered questions only, reset to 0 at the start of each onResume
     * pass.
     */
    private long totalTime;
    private int correctCount;
    private int incorrectCount;

    private View reviewHolder;
    private Button startButton;
    private Button reviewButton;

    private TextView correctIncorrectText;
    private TextView questionCountText;
    private TextView timeText;
    private TextView scoreText;

    private ViewGroup questionsHolder;
    private LayoutInflater inflater;
    private PieChart chart;

    /**
     * The argument keys match those BaseFragment.onCreate unpacks. No index or destination is put,
     * so index reads back as 0 and destination as null.
     */
    public static AssessmentSummaryFragment newInstance(Unit assessment, boolean includeSubcategories, String title) {
        logValue(assessment);

        AssessmentSummaryFragment fragment = new AssessmentSummaryFragment();

        Bundle args = new Bundle();
        args.putParcelable("args_asset_1", assessment);
        args.putString("args_title", title);
        args.putBoolean("args_boolean", includeSubcategories);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reads the counters onResume has just computed and the views bound in onCreateView. Button
     * label: with progress, id 0 gives create-new and any other id gives restart; without
     * progress, id 0 gives create and any other id gives start.
     */
    private void updateSummary() {
        logCall();

        if (hasProgress) {
            if (assessment.id == 0) {
                startButton.setText(R.string.create_new_assessment);
            } else {
                startButton.setText(R.string.restart_assessment);
            }
        } else {
            if (assessment.id == 0) {
                startButton.setText(R.string.create_assessment);
            } else {
                startButton.setText(R.string.start_assessment);
            }
        }

        ArrayList<PieSlice> pieData = new ArrayList<>();

        float correctScore = 0;
        long averageTime = 0;
        if (hasProgress) {

            // Cannot divide by zero, because hasProgress is true only when correctCount +
            // incorrectCount > 0. Integer division truncates, so a totalTime of 100 over 3 answers
            // gives 33.
            averageTime = totalTime / (correctCount + incorrectCount);

            // Score
            correctScore = correctCount * (100f / (float)(correctCount + incorrectCount));
            logFormat("correct: %s", correctScore);

            // Example: 3 correct and 1 incorrect give 3 * (100 / 4) = 75 for this slice and 25 for
            // the incorrect one below, so the two slices add up to 100.
            PieSlice slice = new PieSlice();
            slice.setValue(correctScore);
            slice.setColor(ContextCompat.getColor(context, R.color.correct));
            pieData.add(slice);

            // Incorrect portion
            slice = new PieSlice();
            slice.setValue(100f - correctScore);
            slice.setColor(ContextCompat.getColor(context, R.color.incorrect));
            pieData.add(slice);
        } else {
            // With no answers the time text shows 0 for both the total and the average, and a
            // single full grey slice fills the chart.
            totalTime = 0;

            PieSlice slice = new PieSlice();
            slice.setValue(100f);
            slice.setColor(ContextCompat.getColor(context, R.color.grey));
            pieData.add(slice);
        }

        // Rounded to a whole percentage, so 66.67 shows as 67. It shows 0 without progress, since
        // correctScore keeps its initial value.
        scoreText.setText(String.valueOf(Math.round(correctScore)));
        // Counts every loaded question, answered or not, while the correct/incorrect text counts
        // only the answered ones.
        questionCountText.setText(String.valueOf(questions.size()));

        logFormat("total: %s, avg: %s", totalTime, averageTime);

        timeText.setText(StudyUtils.formatDuration(totalTime) + " / " + StudyUtils.formatDuration(averageTime));
        correctIncorrectText.setText(correctCount + " / " + incorrectCount);

        // Chart styling is reapplied on every call, before setPieData hands over the new slices.
        chart.setWidthScaleRadius(0.9);
        chart.setRadiusScaleTransparent(0.78);
        chart.setRadiusScaleInside(0.72);


        chart.setCenterTextSize(0);
        chart.setPercentTextSize(0);
        chart.setAnimatedFlag(true);
        chart.setAnimatorDuration(400);
        chart.setStartAngle(270f);

        chart.setPieData(pieData);
    }

    /**
     * Rebuilds the review card on each resume. removeAllViews drops the previous rows, so repeated
     * resumes do not stack duplicates.
     */
    private void populateQuestions() {
        logCall();

        if (hasProgress) {
            // Populate questions
            reviewHolder.setVisibility(View.VISIBLE);
            questionsHolder.removeAllViews();

            final int count = questions.size();
            for (int i = 0; i < count; i++) {
                Question question = questions.get(i);
                logFormat("question: %s", question);

                View itemView = inflater.inflate(R.layout.view_answer_item, questionsHolder, false);
                // The list position is stored as an Integer tag, and onClick's default branch
                // reads it back as the index to open in review.
                itemView.setTag(Integer.valueOf(i));
                itemView.setOnClickListener(this);

                ImageView icon = itemView.findViewById(R.id.icon);
                // State 0 means unanswered and hides the icon. Any other state is styled correct
                // only when it equals 5, so every other nonzero state gets the incorrect colours.
                boolean selected = question.answer_state_state != 0;
                if (selected) {
                    // 5 marks a correct answer
                    boolean correct = 5 == question.answer_state_state;
                    itemView.setBackgroundColor(ContextCompat.getColor(context, correct ? R.color.correct_transparent : R.color.incorrect_transparent));
                    icon.setBackground(ContextCompat.getDrawable(context, correct ? R.drawable.ic_correct : R.drawable.ic_incorrect));
                } else {
                    icon.setVisibility(View.GONE);
                }

                CustomWebView webView = itemView.findViewById(R.id.web_content);
                // The question's content is loaded into this row's web view, which onDestroyView
                // destroys later.
                webView.loadData(question.content, null, null);

                questionsHolder.addView(itemView);
            }
        } else {
            // Hide review card
            reviewHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so it needs no fragment instance. For each question in list order it saves a fresh
     * progress entry with zero elapsed time, answer 0 and a 1-based order, so position 0 gets
     * order 1. It then deletes the assessment's stored answer states and launches the question
     * pager at index. Because onClick shuffles first, the saved orders record the shuffled
     * sequence.
     */
    public static void startAssessment(Context context, ArrayList<Question> questions, Unit assessment, boolean includeSubcategories, int index, String title) {
        logCall();

        final int count = questions.size();
        for (int i = 0; i < count; i++) {
            Question question = questions.get(i);

            ProgressEntry progressEntry = new ProgressEntry();
            progressEntry.elapsedTime = 0;
            progressEntry.order = i + 1;
            progressEntry.questionId = question.id;
            progressEntry.unitId = assessment.id;
            progressEntry.answerId = 0;
            ContentProviderQueries.saveState(context, progressEntry);
        }

        ContentProviderQueries.deleteAnswerStates(context, assessment.id);

        Navigator.launchActivity(context, ACTIVITY_VIEWPAGER_QUESTIONS, assessment, questions, null, includeSubcategories, index, title);
    }

    /**
     * Opens the review pager on the current in-memory list, starting at index, with the same
     * subcategory flag and the inherited title.
     */
    private void openReview(int index) {
        logFormat("index: %d", index);
        // Review current assessment
        Navigator.launchActivity(context, ACTIVITY_VIEWPAGER_QUESTIONS_REVIEW, assessment, questions, null, subcategoriesIncluded, index, title);
    }

    //--------------------------------------------------------------------------------
    // Boilerplate

    @Override
    public void onResume() {
        super.onResume();

        long assessmentId = assessment.id;
        if (assessmentId == 0) {
            questions = ContentProviderQueries.queryAutogeneratedQuestions(context);
        } else if (subcategoriesIncluded) {
            questions = ContentProviderQueries.queryQuestionsInGroup(context, assessmentId);
        } else {
            questions = ContentProviderQueries.queryQuestionsByUnit(context, assessmentId);
        }

        // The counters are reset before the loop, so a repeated resume recounts from zero instead
        // of adding to the last pass.
        hasProgress = false;
        correctCount = 0;
        incorrectCount = 0;
        totalTime = 0L;
        for (Question question : questions) {
            // 5 is a correct answer, 6 an incorrect one
            if (5 == question.answer_state_state) {
                correctCount++;
            } else if (6 == question.answer_state_state) {
                incorrectCount++;
            } else {
                // Other states skip the time sum. Example: states 5, 6 and 0 with times 10, 20 and
                // 30 give correct 1, incorrect 1 and totalTime 30.
                continue;
            }

            totalTime += question.state_time;
        }

        if (correctCount + incorrectCount > 0) {
            hasProgress = true;
        }

        logFormat("hasProgress: %b, correct: %d, incorrect: %d", hasProgress, correctCount, incorrectCount);

        // The summary is filled before the rows, and both read the counters and hasProgress
        // computed just above.
        updateSummary();
        populateQuestions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // primaryAsset is filled by the base onCreate from args_asset_1, so super.onCreate must
        // come first. The cast assumes newInstance supplied a Unit.
        assessment = (Unit) primaryAsset;

        logFormat("includeSubcategories: %b", includeSubcategories);

        subcategoriesIncluded = includeSubcategories;

        Bundle bundle = new Bundle();
        bundle.putString("item_name", assessment.name);
        analytics.logEvent(getString(R.string.analytics_event_view_assessment_summary), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logCall();
        // Stored for populateQuestions, which inflates rows later during onResume.
        this.inflater = inflater;

        rootView = inflater.inflate(R.layout.fragment_assessment_summary, container, false);

        reviewHolder = rootView.findViewById(R.id.review_holder);
        questionsHolder = rootView.findViewById(R.id.questions_holder);
        chart = rootView.findViewById(R.id.chart_progress);

        startButton = rootView.findViewById(R.id.button_start);
        // Both buttons, and later each question row, share this fragment's onClick.
        startButton.setOnClickListener(this);
        reviewButton = rootView.findViewById(R.id.button_review);
        reviewButton.setOnClickListener(this);
        scoreText = rootView.findViewById(R.id.score);
        questionCountText = rootView.findViewById(R.id.questions);
        timeText = rootView.findViewById(R.id.time);
        correctIncorrectText = rootView.findViewById(R.id.correct_incorrect);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Stays 0 for the review button, so that button opens the first question.
        int index = 0;
        switch (v.getId()) {

            case R.id.button_start:
                logValue("(Re)Start button clicked");

                if (assessment.id == 0) {
                    // Create
                    Navigator.launchAssessmentBuilder((Activity) context);
                } else {
                    // Shuffles the field in place, so each start uses a new order and a later
                    // review from this screen follows it. this.index is the argument index, not
                    // the local one.
                    Collections.shuffle(questions);
                    startAssessment(context, questions, assessment, subcategoriesIncluded, this.index, title);

                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", assessment.name);
                    analytics.logEvent(getString(R.string.analytics_event_view_assessment), bundle);
                }
                break;

            case R.id.button_review:
                logValue("Review button clicked");
                openReview(index);
                break;

            default:
                logValue("Specific item clicked");
                Object result = v.getTag();

                // Only views tagged in populateQuestions carry an Integer, so other clicks that
                // reach here do nothing.
                if (result instanceof Integer) {
                    index = (int) result;
                    openReview(index);
                }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        logCall();

        // Each row's web view is destroyed as the view goes away. The null check skips children
        // that have none.
        int count = questionsHolder.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = questionsHolder.getChildAt(i);
            CustomWebView webView = itemView.findViewById(R.id.web_content);
            if (webView != null) {
                webView.destroy();
            }
        }
    }
}
