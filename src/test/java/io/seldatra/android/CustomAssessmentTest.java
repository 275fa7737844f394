/*
 * Builds and runs a custom assessment. The practice list's custom row opens the summary, whose
 * request code 50 starts a ViewActivity builder. In the builder the test selects units and a
 * question limit, and the builder's result intent is then handed back to the summary. openBuilder
 * keeps the summary controller and the builder intent in fields because the result must later be
 * delivered against that same request. The second test checks the rules that enable or disable the
 * start button.
 */
package io.seldatra.android;

import static io.seldatra.android.AssessmentTest.choose;
import static io.seldatra.android.AssessmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.seldatra.android.activity.MainActivity;
import io.seldatra.android.activity.ViewActivity;
import io.seldatra.android.activity.ViewPagerActivity;
import io.seldatra.android.model.Question;
import io.seldatra.sociology.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

public class CustomAssessmentTest extends RobolectricBase {

    /**
     * Set by openBuilder. Later steps deliver the result to it, pause and resume it, and read its
     * views.
     */
    private ActivityController<ViewActivity> summary;
    /**
     * The intent the summary asked for, reused as the request when the builder's result is fed
     * back.
     */
    private Intent builderIntent;

    /** Opens the custom assessment's summary, taps Create, and starts the builder it asks for. */
    private RecyclerView openBuilder() {
        MainActivity main = launch();
        clickMenu(main, R.id.action_practice);
        // Row 1 of the practice list is the custom assessment row.
        row((RecyclerView) main.findViewById(R.id.recycler_view), 1).performClick();
        summary = startNext(main);
        assertEquals("Create", text(summary.get(), R.id.button_start));
        summary.get().findViewById(R.id.button_start).performClick();
        // The summary starts the builder for a result, so the request is read from the for-result
        // queue rather than through startNext.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(summary.get()).getNextStartedActivityForResult();
        assertEquals(50, request.requestCode);
        builderIntent = request.intent;
        return Robolectric.buildActivity(ViewActivity.class, builderIntent).setup().get().findViewById(R.id.recycler_view);
    }

    private static String title(RecyclerView units) {
        // Row 1 is the summary row, whose title reports the selected and total question counts.
        return ((TextView) row(units, 1).findViewById(R.id.text_name)).getText().toString();
    }

    private static Button start(RecyclerView units) {
        // The start button sits on the list's last row, so its position moves as units are
        // expanded.
        return row(units, units.getAdapter().getItemCount() - 1).findViewById(R.id.button_start);
    }

    @Test
    public void chosenUnitsStartAsTheCustomAssessmentWhoseResultsShowInItsSummary() {
        RecyclerView units = openBuilder();
        assertEquals("All questions (4 selected of 8)", title(units));

        row(units, 2).findViewById(R.id.right_overlay).performClick();   // expand unit 1
        // Expanding unit 1 adds its child rows, which brings the list to seven rows.
        assertEquals(7, units.getAdapter().getItemCount());
        row(units, 3).performClick();                                     // drop unit 1.1
        // Dropping unit 1.1 removes its two questions: 4 - 2 = 2 selected.
        assertEquals("All questions (2 selected of 8)", title(units));
        ((SeekBar) row(units, 0).findViewById(R.id.seek_bar)).setProgress(1);
        // The seek bar on row 0 sets the question limit, and progress 1 is shown as 1.
        assertEquals("1", ((TextView) row(units, 0).findViewById(R.id.text_number)).getText().toString());
        start(units).performClick();

        Activity builder = (Activity) units.getContext();
        // Start finishes the builder with a result bundle. Under args_intent_extra, its
        // args_assets list holds the chosen questions: just one, capped by the limit, from unit 4.
        assertTrue(builder.isFinishing());
        Intent result = Shadows.shadowOf(builder).getResultIntent();
        ArrayList<Question> chosen = result.getBundleExtra("args_intent_extra").getParcelableArrayList("args_assets");
        assertEquals(1, chosen.size());
        assertEquals(4, chosen.get(0).unitId);

        // Delivering the result makes the summary start the pager for the chosen questions.
        Shadows.shadowOf(summary.get()).receiveResult(builderIntent, Activity.RESULT_OK, result);
        ActivityController<ViewPagerActivity> questions = startNext(summary.get());
        choose(questions.get(), 0, true);
        questions.pause().stop().destroy();

        summary.pause().resume();
        assertEquals("100", text(summary.get(), R.id.score));
        // The summary shows one correct and no incorrect answers, and its start button now reads
        // Create new.
        assertEquals("1 / 0", text(summary.get(), R.id.correct_incorrect));
        assertEquals("Create new", text(summary.get(), R.id.button_start));
    }

    @Test
    public void startNeedsASelectedQuestionAndALimitAndLockedUnitsIgnoreTaps() {
        RecyclerView units = openBuilder();
        // Tapping a locked unit leaves the selection at 4 of 8.
        row(units, 3).performClick();                                     // the premium unit
        assertEquals("All questions (4 selected of 8)", title(units));

        // Tapping the summary row turns all questions off, and a second tap turns them back on.
        // The start button's enabled state follows.
        row(units, 1).performClick();                                     // the summary row: none
        assertEquals("All questions (0 selected of 8)", title(units));
        assertFalse(start(units).isEnabled());
        row(units, 1).performClick();
        assertTrue(start(units).isEnabled());
        ((SeekBar) row(units, 0).findViewById(R.id.seek_bar)).setProgress(0);
        assertFalse(start(units).isEnabled());
    }
}
