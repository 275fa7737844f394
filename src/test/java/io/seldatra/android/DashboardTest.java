/*
 * Checks the dashboard's counts, charts, times, upgrade card and rate dialog against rows written
 * straight through ContentProviderQueries. Each test seeds state and then switches to the study
 * tab and back, so the dashboard reloads. clickMenu idles the looper after each switch. The static
 * answer helper writes a question's progress rows, and saveCard, which FlashcardTest also uses,
 * inserts a saved flashcard.
 */
package io.seldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import io.seldatra.android.activity.MainActivity;
import io.seldatra.android.activity.UpgradeActivity;
import io.seldatra.android.state.AnswerState;
import io.seldatra.android.state.ProgressEntry;
import io.seldatra.android.state.ProgressState;
import io.seldatra.android.ui.PieChart;
import io.seldatra.sociology.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DashboardTest extends RobolectricBase {

    @Test
    public void showsCountsFromTheContentDatabase() {
        MainActivity activity = launch();

        assertEquals("2", text(activity, R.id.units));
        assertEquals("5", text(activity, R.id.lessons));
        assertEquals("5", text(activity, R.id.flashcards));
        assertEquals("6", text(activity, R.id.glossaries));
        // unit_levels is 3: four child units, none assessed yet; eight questions, none answered.
        assertEquals("4 / 0", text(activity, R.id.assessments));
        assertEquals("8 / 0", text(activity, R.id.questions));
        // With no answers recorded, the practice chart still has a single slice.
        assertEquals(1, chart(activity, R.id.chart_progress_practice).size());
    }

    @Test
    public void chartsAndTimesFollowSavedProgress() {
        MainActivity activity = launch();
        // Each call saves a ProgressEntry for the question and an AnswerState carrying the given
        // result code for the answer.
        answer(activity, 1, 3, 1, 5, 4000);   // question 1 of unit 3, answer 1: correct
        answer(activity, 3, 4, 8, 6, 2000);   // question 3 of unit 4, answer 8: incorrect
        ProgressState lesson = new ProgressState();
        lesson.lessonId = 2;
        lesson.timeSpent = 20000;
        lesson.percent = 40;
        // A lesson with 20 s spent and 40 percent done, which feeds the study score and the study
        // time.
        ContentProviderQueries.saveState(activity, lesson);

        // Leaving the dashboard and coming back makes it read the new rows.
        clickMenu(activity, R.id.action_study);
        clickMenu(activity, R.id.action_dashboard);

        // One correct answer out of two gives 50, both as text and as the single slice's value.
        assertEquals("50", text(activity, R.id.score_practice));
        assertEquals(50f, chart(activity, R.id.chart_progress_practice).get(0).getValue(), 0.01f);
        assertEquals("8 / 2", text(activity, R.id.questions));
        // Two child units (3 and 4) have answered questions.
        assertEquals("4 / 2", text(activity, R.id.assessments));
        // 4000 + 2000 ms gives the 0:06 total, and 0:03 is that total divided by the two answers.
        assertEquals("0:06 / 0:03", text(activity, R.id.quiz_time));
        // Four lessons under the units, one 40% done: 10% on average.
        assertEquals("10", text(activity, R.id.score_study));
        // The single lesson's 20000 ms shows as 0:20 on both sides.
        assertEquals("0:20 / 0:20", text(activity, R.id.time));
    }

    @Test
    public void upgradeCardOpensTheUpgradeScreen() {
        MainActivity activity = launch();
        View card = activity.findViewById(R.id.upgrade_card);
        // A fresh start is not premium, so the upgrade holder is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgrade_holder).getVisibility());

        card.performClick();

        assertEquals(UpgradeActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateDialogShowsOnceAScorePassesTheTargetNotAgainThatWeekAndSendsFeedbackByMail() {
        MainActivity activity = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Lessons 2 to 5, each at 60 percent, lift the study score above the target.
        for (long lessonId = 2; lessonId <= 5; lessonId++) {
            ProgressState lesson = new ProgressState();
            lesson.lessonId = lessonId;
            lesson.percent = 60;   // above the remote target of 50
            ContentProviderQueries.saveState(activity, lesson);
        }

        clickMenu(activity, R.id.action_study);
        clickMenu(activity, R.id.action_dashboard);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // reset clears the shadow's record, so the next null check sees only dialogs shown
        // afterwards.
        ShadowAlertDialog.reset();

        clickMenu(activity, R.id.action_study);
        clickMenu(activity, R.id.action_dashboard);
        // A second reload within the week shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A mail app that handles mailto SENDTO is registered so that the feedback intent can
        // resolve.
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        Shadows.shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        Shadows.shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        // Backdating the last request by eight days, past the one-week gap, lets the dialog show
        // again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()   // shown eight days ago
                .putLong("key_show_rate_dialog_last_requested_at", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)).apply();
        clickMenu(activity, R.id.action_study);
        clickMenu(activity, R.id.action_dashboard);
        // The negative button sends feedback, starting a mailto: intent once posted work has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("mailto:", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Writes the two rows an answered question leaves: the per-question entry with its elapsed
     * time, and the per-answer state with its result.
     */
    static void answer(MainActivity activity, long questionId, long unitId, long answerId, int result, long time) {
        ProgressEntry entry = new ProgressEntry();
        entry.questionId = questionId;
        entry.unitId = unitId;
        entry.answerId = answerId;
        entry.elapsedTime = time;
        ContentProviderQueries.saveState(activity, entry);
        AnswerState state = new AnswerState();
        state.answerId = answerId;
        state.unitId = unitId;
        state.result = result;
        ContentProviderQueries.saveState(activity, state);
    }

    /**
     * Inserts a saved flashcard row directly through the provider, without going through the UI.
     */
    static void saveCard(android.content.Context context, long flashcardId) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("flashcard_id", flashcardId);
        values.put("saved", 1);
        context.getContentResolver().insert(io.seldatra.android.database.DatabaseContract.FlashcardState.CONTENT_URI, values);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the chart's slices, so tests can check how many there are and their values.
     */
    private static List<io.seldatra.android.ui.PieSlice> chart(MainActivity activity, int id) {
        return ((PieChart) activity.findViewById(id)).getPieData();
    }
}
