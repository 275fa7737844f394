/*
 * Drives the unit 1.1 assessment end to end under Robolectric. It opens the summary from the
 * practice list, answers questions in the pager, and checks what the summary and the content
 * provider show afterwards. The static helpers find pages and rows through RobolectricBase's page
 * and row, and choose and text are also used by CustomAssessmentTest. Before reading results, each
 * test steps the pager controller through pause, or pause, stop and destroy, and then pauses and
 * resumes the summary so that it rereads the saved data.
 */
package io.seldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import io.seldatra.android.activity.MainActivity;
import io.seldatra.android.activity.ViewActivity;
import io.seldatra.android.activity.ViewPagerActivity;
import io.seldatra.android.database.DatabaseContract;
import io.seldatra.android.model.Answer;
import io.seldatra.sociology.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class AssessmentTest extends RobolectricBase {

    /** Opens the summary of unit 1.1 from the practice list. */
    static ActivityController<ViewActivity> openSummary(MainActivity main) {
        clickMenu(main, R.id.action_practice);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Two clicks on row 2 are needed. With unit_levels 3 the first click opens unit 1's
        // children, and the second opens the first child, unit 1.1.
        row(list, 2).performClick();
        row(list, 2).performClick();
        // The summary is the activity the list asked for last, and startNext builds and sets it up
        // from that intent.
        return startNext(main);
    }

    /** The answer rows of the pager's page at index. */
    static ViewGroup answers(ViewPagerActivity pager, int index) {
        // index is the pager item's position as stored in the fragment's args_index, not a child
        // index.
        return page(pager, index).findViewById(R.id.answer_container);
    }

    /** Taps the first answer whose correctness is as given. */
    static void choose(ViewPagerActivity pager, int index, boolean correct) {
        ViewGroup answers = answers(pager, index);
        // Each answer row carries its Answer as the view tag. The first match is tapped, and when
        // none matches nothing is clicked and the method returns normally.
        for (int i = 0; i < answers.getChildCount(); i++) {
            if (((Answer) answers.getChildAt(i).getTag()).correct == correct) {
                answers.getChildAt(i).performClick();
                return;
            }
        }
    }

    /**
     * Reads the text of a TextView. A ClassCastException follows if id names another kind of view.
     */
    static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void answeringAnAssessmentSavesTheAnswersAndTheSummaryShowsThem() {
        ActivityController<ViewActivity> summary = openSummary(launch());
        ViewActivity view = summary.get();
        // Unit 1.1 has two questions and has not been started yet, so the review section is
        // hidden.
        assertEquals("2", text(view, R.id.questions));
        assertEquals("Start", text(view, R.id.button_start));
        assertEquals(View.GONE, view.findViewById(R.id.review_holder).getVisibility());

        view.findViewById(R.id.button_start).performClick();
        ActivityController<ViewPagerActivity> questions = startNext(view);
        ViewPagerActivity pager = questions.get();
        // Tapping an answer moves the pager on, which the currentItem check confirms before the
        // second question is answered.
        choose(pager, 0, true);
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.view_pager)).getCurrentItem());
        choose(pager, 1, false);
        questions.pause().stop().destroy();

        // Pausing and resuming the summary makes it reread the saved results: one right answer out
        // of two gives a score of 50 and 1 / 1.
        summary.pause().resume();
        assertEquals("50", text(view, R.id.score));
        assertEquals("1 / 1", text(view, R.id.correct_incorrect));
        assertEquals("Restart", text(view, R.id.button_start));
        // There is one row per question in questions_holder, and both answered questions are
        // counted once across the correct and incorrect totals.
        assertEquals(2, ((ViewGroup) view.findViewById(R.id.questions_holder)).getChildCount());
        assertEquals(2, ContentProviderQueries.countCorrectQuestions(view) + ContentProviderQueries.countIncorrectQuestions(view));
    }

    @Test
    public void eachAnswerRowOfTheQuestionGetsItsResult() {
        ViewActivity view = openSummary(launch()).get();
        view.findViewById(R.id.button_start).performClick();
        ActivityController<ViewPagerActivity> questions = startNext(view);
        // The row views held here are read again after the tap through this same reference.
        ViewGroup page = answers(questions.get(), 0);
        choose(questions.get(), 0, false);
        questions.pause();

        int incorrect = 0, unpicked = 0;
        for (int i = 0; i < page.getChildCount(); i++) {
            Answer answer = (Answer) page.getChildAt(i).getTag();
            // Each answer's own state row is looked up by its id through
            // DatabaseContract.AnswerState, and try-with-resources closes every cursor.
            try (Cursor row = view.getContentResolver().query(DatabaseContract.AnswerState.getIdUri(String.valueOf(answer.id)), null, null, null, null)) {
                row.moveToFirst();
                int state = row.getInt(row.getColumnIndex("state"));
                // The expected tallies are one row with state 6 and two rows with state 0.
                if (state == 6) incorrect++;
                if (state == 0) unpicked++;
                // sort_order is 1-based and follows the on-screen order of the rows: the first row
                // holds 1.
                assertEquals(i + 1, row.getInt(row.getColumnIndex("sort_order")));
            }
        }
        assertEquals(1, incorrect);
        assertEquals(2, unpicked);
        // answer(page, false) is used only for its questionId. The saved entry for that question
        // must name a chosen answer.
        assertNotEquals(0, ContentProviderQueries.queryQuestionState(view, answer(page, false).questionId, 3).answerId);
    }

    @Test
    public void reviewOpensAtTheChosenQuestionAndChangesNothing() {
        ActivityController<ViewActivity> summary = openSummary(launch());
        ViewActivity view = summary.get();
        view.findViewById(R.id.button_start).performClick();
        ActivityController<ViewPagerActivity> questions = startNext(view);
        choose(questions.get(), 0, true);
        choose(questions.get(), 1, true);
        questions.pause().stop().destroy();
        // The summary rereads the results only after the pager has been destroyed and the summary
        // has been paused and resumed.
        summary.pause().resume();

        ((ViewGroup) view.findViewById(R.id.questions_holder)).getChildAt(1).performClick();
        ActivityController<ViewPagerActivity> review = startNext(view);
        assertEquals(1, ((ViewPager) review.get().findViewById(R.id.view_pager)).getCurrentItem());
        ViewGroup page = answers(review.get(), 1);
        // In review, the first answer row already shows its result icon.
        assertNotNull(page.getChildAt(0).findViewById(R.id.icon).getBackground());
        // A tap during review leaves the score unchanged, so it still reads 100 after the summary
        // reloads.
        page.getChildAt(0).performClick();
        review.pause().stop().destroy();

        summary.pause().resume();
        assertEquals("100", text(view, R.id.score));
        view.findViewById(R.id.button_review).performClick();
        // The review button, unlike a question row, opens the pager at the first item.
        assertEquals(0, ((ViewPager) RobolectricBase.<ViewPagerActivity>startNext(view).get().findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void aQuestionsTimeLeavesOutTheTimeAwayFromTheApp() throws InterruptedException {
        ViewActivity view = openSummary(launch()).get();
        view.findViewById(R.id.button_start).performClick();
        ActivityController<ViewPagerActivity> questions = startNext(view);
        // 200 ms of real time before the pause and 200 ms after the resume give at least 400 ms of
        // counted time.
        Thread.sleep(200);                                 // the timer reads the real clock
        questions.pause().stop();
        // The two seconds between stop and restart must not be counted, so the saved time stays
        // below 2000.
        Thread.sleep(2000);                                // away from the app
        questions.restart().start().resume();
        Thread.sleep(200);
        ((ViewPager) questions.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        questions.pause();
        long questionId = ((Answer) answers(questions.get(), 0).getChildAt(0).getTag()).questionId;
        long time = ContentProviderQueries.queryQuestionState(view, questionId, 3).elapsedTime;
        assertTrue("time " + time, time >= 400 && time < 2000);
    }

    /**
     * Returns the first answer on the page with the given correctness. It fails the test when
     * there is none.
     */
    private static Answer answer(ViewGroup page, boolean correct) {
        for (int i = 0; i < page.getChildCount(); i++) {
            Answer answer = (Answer) page.getChildAt(i).getTag();
            if (answer.correct == correct)
                return answer;
        }
        throw new AssertionError();
    }
}
