/*
 * Builds a dashboard of course progress. onCreate reads course-wide counts once. onCreateView
 * inflates the layout, binds views and hides cards whose content count is zero. onResume refreshes
 * time totals, counts and two pie charts each time the screen returns. onResume also derives
 * completion percentages, reports them as analytics user properties, and may show a rate dialog
 * once a remote-config threshold is crossed. View fields bound in onCreateView are written in
 * onResume, which the lifecycle runs after view creation. showRateDialog keeps its throttling
 * state in shared preferences under two keys.
 */
package io.seldatra.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import io.seldatra.android.ContentProviderQueries;
import io.seldatra.android.DebugLog;
import io.seldatra.android.Navigator;
import io.seldatra.android.PremiumManager;
import io.seldatra.android.StudyUtils;
import io.seldatra.android.model.Setting;
import io.seldatra.android.ui.PieChart;
import io.seldatra.android.ui.PieSlice;
import io.seldatra.sociology.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class DashboardFragment extends BaseFragment {

    private PieChart studyChart;
    private TextView studyScore;
    private PieChart practiceChart;
    private TextView practiceScore;

    /**
     * Arrays refreshed in onResume. Only elements 0 and 1 are read, and they are shown joined by a
     * slash in timeText and quizTimeText.
     */
    private long[] questionTimes;
    private long[] lessonTimes;

    private TextView unitsText;
    private TextView lessonsText;
    private TextView quizTimeText;
    private TextView assessmentsText;
    private TextView questionsText;
    private TextView flashcardsText;
    private TextView glossariesText;
    private TextView timeText;
    private View upgradeHolder;
    private TextView upgradeText;
    private CardView upgradeCard;
    private View flashcardsHolder;
    private View glossariesHolder;
    private View practiceHolder;
    private View studyHolder;

    /**
     * Totals read once in onCreate and not refreshed afterwards. unitCount and lessonCount are
     * written into views in onCreateView, which depends on onCreate having run first.
     * assessmentsCompleted is the exception and is re-read on every resume.
     */
    private int unitCount;
    private int lessonCount;
    /**
     * Number of unit levels, 2 unless the unit_levels setting overrides it. It decides how
     * assessmentCount is counted and is passed to countAssessmentsCompleted.
     */
    private int levels;
    private int assessmentCount;
    private int assessmentsCompleted;
    private int questionCount;

    //region Life Cycle

    public static DashboardFragment newInstance() {
        DashboardFragment f = new DashboardFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLog.logCall();

        // check if course is multi-level, or single level
        levels = 2;
        // get setting for levels
        Setting setting = ContentProviderQueries.queryByName(context, "unit_levels");

        if (null != setting)
            levels = Integer.parseInt(setting.content);

        DebugLog.logFormat("levels: %d", levels);

        unitCount = ContentProviderQueries.countTopLevelNodes(context);
        lessonCount = ContentProviderQueries.countLessons(context);

        questionCount = ContentProviderQueries.countQuestions(context);

        // With two levels the assessment count equals unitCount; otherwise it comes from
        // countSubunits.
        assessmentCount = (levels == 2 ? unitCount : ContentProviderQueries.countSubunits(context));
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLog.logCall();

        // Re-checked on every resume, so a change in premium access shows or hides the upgrade
        // banner when the screen returns.
        upgradeHolder.setVisibility((PremiumManager.getInstance().hasAccess(context) ? View.GONE : View.VISIBLE));

        this.questionTimes = ContentProviderQueries.queryQuestionTimes(context);
        this.lessonTimes = ContentProviderQueries.queryLessonTimes(context);
        // Each pair is formatted as first / second element. For example, lessonTimes {a, b}
        // becomes formatDuration(a) + " / " + formatDuration(b).
        this.timeText.setText(StudyUtils.formatDuration(lessonTimes[0]) + " / " + StudyUtils.formatDuration(lessonTimes[1]));
        this.quizTimeText.setText(StudyUtils.formatDuration(questionTimes[0]) + " / " + StudyUtils.formatDuration(questionTimes[1]));
        this.flashcardsText.setText(String.valueOf(ContentProviderQueries.countFlashcardsFiltered(context, FlashcardListFragment.SavedFilter.EVERYTHING)));
        this.glossariesText.setText(String.valueOf(ContentProviderQueries.countGlossaryTerms(context)));

        // updates study chart
        float score = ContentProviderQueries.queryAverageScore(context, 0);
        updateStudyChart(studyChart, studyScore, score);

        // updates practice chart
        int passed = ContentProviderQueries.countCorrectQuestions(context);
        int failed = ContentProviderQueries.countIncorrectQuestions(context);
        updatePracticeChart(practiceChart, practiceScore, passed, failed);

        // Takes levels, the same value that chose in onCreate whether assessmentCount came from
        // unitCount or countSubunits.
        assessmentsCompleted = ContentProviderQueries.countAssessmentsCompleted(context, levels);
        // Shown as total assessments first, completed count second.
        this.assessmentsText.setText(String.valueOf(this.assessmentCount) + " / " + String.valueOf(assessmentsCompleted));

        this.questionsText.setText(String.valueOf(this.questionCount) + " / " + String.valueOf(passed + failed));

        // get percentage values used for analytics and rating wall
        int totalQuestions = (passed + failed);
        // Total answered relative to questionCount. For example, 30 of 60 gives 50. A zero
        // count gives 0 instead of dividing by zero.
        float passedPercent = (questionCount > 0 ? (((float) totalQuestions / (float) this.questionCount) * 100f) : 0);

        // rate dialog
        float targetScore = (float) remoteConfig.getDouble(getString(R.string.remote_config_show_rate_dialog));
        DebugLog.logFormat("target: %s, unitCompletion: %s, questionCompletion: %s", targetScore, score, passedPercent);
        if (score > targetScore || passedPercent > targetScore)
            showRateDialog();

        // get index values
        float assessmentsCompleted = (assessmentCount > 0 ? (((float) this.assessmentsCompleted / (float) this.assessmentCount) * 100f) : 0);
        // Share of answered questions that were correct. For example, 30 correct of 40 gives 100 /
        // 40 * 30 = 75, and zero answered gives 0.
        float overallScore = (totalQuestions > 0 ? (100f / totalQuestions * passed) : 0);

        // log user properties for analytics reporting
        analytics.setUserProperty(getString(R.string.analytics_user_property_study_completed), String.valueOf(score));
        analytics.setUserProperty(getString(R.string.analytics_user_property_assessments_completed), String.valueOf(assessmentsCompleted));
        analytics.setUserProperty(getString(R.string.analytics_user_property_questions_completed), String.valueOf(passedPercent));
        analytics.setUserProperty(getString(R.string.analytics_user_property_overall_score), String.valueOf(overallScore));
        // Premium access is recorded as the string true or false.
        analytics.setUserProperty(getString(R.string.analytics_user_property_premium), String.valueOf(PremiumManager.getInstance().hasAccess(context)));
        // A true remote-config flag gives subs and false gives inapp.
        String purchaseType = (remoteConfig.getBoolean(context.getString(R.string.remote_config_purchase_type_subs))) ? "subs" : "inapp";
        analytics.setUserProperty(getString(R.string.analytics_user_property_purchase_type), purchaseType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logCall();

        // Inflated with attachToRoot false; the container attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_tab_dashboard, container, false);

        // upgrade holder
        upgradeHolder = rootView.findViewById(R.id.upgrade_holder);
        upgradeCard = upgradeHolder.findViewById(R.id.upgrade_card);
        // Clicks on the upgrade card go to this fragment's onClick, which opens the upgrade
        // screen.
        upgradeCard.setOnClickListener(this);
        upgradeText = upgradeHolder.findViewById(R.id.upgrade_text);
        upgradeCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.button_green_enabled));
        upgradeText.setText(context.getString(R.string.upgrade_now));

        studyHolder = rootView.findViewById(R.id.study_holder);
        // Card visibility is decided once, from fresh queries, when the view is created. onResume
        // updates the texts but never changes which cards are shown.
        studyHolder.setVisibility(ContentProviderQueries.countLessons(context) > 0 ? View.VISIBLE : View.GONE);

        flashcardsText = rootView.findViewById(R.id.flashcards);
        glossariesText = rootView.findViewById(R.id.glossaries);

        // show/hide flashcard card
        flashcardsHolder = rootView.findViewById(R.id.flashcards_holder);
        // Same count and filter that onResume writes into flashcardsText, so the card is hidden
        // when that text would read 0.
        if (ContentProviderQueries.countFlashcardsFiltered(context, FlashcardListFragment.SavedFilter.EVERYTHING) == 0)
            flashcardsHolder.setVisibility(View.GONE);

        // show/hide glossary card
        glossariesHolder = rootView.findViewById(R.id.glossaries_holder);
        if (ContentProviderQueries.countGlossaryTerms(context) == 0)
            glossariesHolder.setVisibility(View.GONE);

        studyChart = rootView.findViewById(R.id.chart_progress_study);
        studyScore = rootView.findViewById(R.id.score_study);

        unitsText = rootView.findViewById(R.id.units);
        // Uses the counts cached in onCreate.
        unitsText.setText(String.valueOf(unitCount));

        lessonsText = rootView.findViewById(R.id.lessons);
        lessonsText.setText(String.valueOf(lessonCount));

        // timeText, quizTimeText, assessmentsText and questionsText are only bound here; their
        // text is set in onResume.
        timeText = rootView.findViewById(R.id.time);

        practiceHolder = rootView.findViewById(R.id.practice_holder);
        // The practice card is hidden when countQuestions returns zero or less.
        practiceHolder.setVisibility(ContentProviderQueries.countQuestions(context) <= 0 ? View.GONE : View.VISIBLE);

        practiceChart = rootView.findViewById(R.id.chart_progress_practice);
        practiceScore = rootView.findViewById(R.id.score_practice);

        assessmentsText = rootView.findViewById(R.id.assessments);
        questionsText = rootView.findViewById(R.id.questions);

        quizTimeText = rootView.findViewById(R.id.quiz_time);

        return rootView;
    }

    //endregion

    //region Methods

    /**
     * Shows a dialog asking user if they like the app.
     * Doesn't ask again once they clicked a button or after it was shown twice,
     * and doesn't ask if the dialog was requested within the last week.
     */
    private void showRateDialog() {
        DebugLog.logCall();

        // check whether the dialog is still enabled
        if (!this.preferences.getBoolean("key_show_rate_dialog", true))
            return;

        DebugLog.logCall();

        // check if we've shown within last week
        long currentTimeMillis = System.currentTimeMillis();
        // 0 means the dialog has never been shown; any other value is the time of the last
        // showing.
        long lastRequestedAt = this.preferences.getLong("key_show_rate_dialog_last_requested_at", 0L);

        if (lastRequestedAt != 0L) {
            // Within seven days of the last showing nothing happens, and a gap of exactly seven
            // days also returns because of >=. For example, shown on day 0, a call on day 6
            // returns and a call on day 8 proceeds.
            if (lastRequestedAt + TimeUnit.DAYS.toMillis(7) >= currentTimeMillis)
                return;
        }

        // open the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.feedback_title)
                .setMessage(R.string.feedback_message);

        // Either button clears key_show_rate_dialog, so once the user taps one the dialog is never
        // offered again.
        builder.setPositiveButton(R.string.feedback_rate_it, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.logCall();

                // rate it
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                // Opens the app's store page only if some activity can handle the intent.
                // Otherwise nothing opens, but the dialog is still turned off.
                rateIntent.setData(Uri.parse("market://details?id=io.seldatra.sociology"));

                if (rateIntent.resolveActivity(context.getPackageManager()) != null)
                    startActivity(rateIntent);

                // don't ask again
                preferences.edit().putBoolean("key_show_rate_dialog", false).apply();

                // analytics
                analytics.logEvent(getString(R.string.analytics_event_view_rate_dialog_rate), Bundle.EMPTY);
            }
        });

        builder.setNegativeButton(R.string.feedback_send_feedback, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.logCall();

                // email feedback
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // SENDTO with mailto data reaches mail apps only.
                emailIntent.setData(Uri.parse("mailto:"));
                // The recipient and subject are prefilled for the mail app.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject));

                if (emailIntent.resolveActivity(context.getPackageManager()) != null)
                    startActivity(emailIntent);

                // don't ask again
                preferences.edit().putBoolean("key_show_rate_dialog", false).apply();

                // analytics
                analytics.logEvent(getString(R.string.analytics_event_view_rate_dialog_feedback), Bundle.EMPTY);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // analytics
        analytics.logEvent(getString(R.string.analytics_event_view_rate_dialog), Bundle.EMPTY);

        // set last shown
        preferences.edit().putLong("key_show_rate_dialog_last_requested_at", currentTimeMillis).apply();

        // if the rate dialog has already been shown once before
        if (lastRequestedAt != 0L)
            preferences.edit().putBoolean("key_show_rate_dialog", false).apply();
    }

    /**
     * Set the pie chart data and properties.
     */
    private void updatePracticeChart(PieChart chart, TextView textView, int correct, int fail) {
        DebugLog.logFormat("correct: %d, incorrect: %d", correct, fail);

        ArrayList<PieSlice> slices = new ArrayList<>();
        PieSlice pieSlice;
        // With answers, two slices split 100: the correct share in green and the rest in red. For
        // example, 30 correct and 10 failed give 75 and 25. With none, one grey slice fills the
        // chart and the text shows 0.
        int total = fail + correct;
        float percent = 0;

        if (total > 0) {
            percent = 100f / total * correct;
            pieSlice = new PieSlice();
            pieSlice.setValue(percent);
            pieSlice.setColor(ContextCompat.getColor(context, R.color.button_green_enabled));
            slices.add(pieSlice);

            pieSlice = new PieSlice();
            pieSlice.setValue(100 - percent);
            pieSlice.setColor(ContextCompat.getColor(context, R.color.button_red_enabled));
            slices.add(pieSlice);
        } else {
            pieSlice = new PieSlice();
            pieSlice.setValue(100f);
            pieSlice.setColor(ContextCompat.getColor(context, R.color.grey));
            slices.add(pieSlice);
        }

        // update center text
        textView.setText(String.valueOf(Math.round(percent)));

        // config chart
        chart.setWidthScaleRadius(0.9);
        chart.setRadiusScaleTransparent(0.78);
        chart.setRadiusScaleInside(0.72);
        chart.setCenterTextSize(0);
        chart.setPercentTextSize(0);
        chart.setAnimatedFlag(true);
        chart.setAnimatorDuration(400);
        chart.setStartAngle(270f);
        chart.setPieData(slices);
    }

    /**
     * Set the pie chart data and properties.
     */
    private void updateStudyChart(PieChart chart, TextView scoreTextView, float percent) {
        DebugLog.logFormat("progress: %s", percent);

        ArrayList<PieSlice> slices = new ArrayList<>();
        PieSlice pieSlice;

        // A percent of 0 or less gives one grey slice. Above 0 gives a blue slice of percent and a
        // grey remainder; for example, 40 gives 40 and 60.
        if (percent > 0) {
            pieSlice = new PieSlice();
            pieSlice.setValue(percent);
            pieSlice.setColor(ContextCompat.getColor(context, R.color.button_blue_enabled));
            slices.add(pieSlice);

            pieSlice = new PieSlice();
            pieSlice.setValue(100f - percent);
            pieSlice.setColor(ContextCompat.getColor(context, R.color.grey));
            slices.add(pieSlice);
        } else {
            pieSlice = new PieSlice();
            pieSlice.setValue(100f);
            pieSlice.setColor(ContextCompat.getColor(context, R.color.grey));
            slices.add(pieSlice);
        }

        // update center text
        scoreTextView.setText(String.valueOf(Math.round(percent)));

        // config chart
        chart.setWidthScaleRadius(0.9);
        chart.setRadiusScaleTransparent(0.78);
        chart.setRadiusScaleInside(0.72);
        chart.setCenterTextSize(0);
        chart.setPercentTextSize(0);
        chart.setAnimatedFlag(true);
        chart.setAnimatorDuration(400);
        chart.setStartAngle(270f);
        chart.setPieData(slices);
    }

    //endregion

    //region Listeners

    @Override
    public void onClick(View view) {
        DebugLog.logCall();

        // Only the upgrade card is handled here; every other view id is passed to the superclass
        // onClick.
        switch (view.getId()) {
            case R.id.upgrade_card:
                Navigator.launchUpgrade(context);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    //endregion
}
