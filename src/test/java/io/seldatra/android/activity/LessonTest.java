/*
 * Follows a lesson from the study list into ViewActivity. openLesson opens unit 1, then subunit
 * 1.1, then its lesson row, and builds the activity that MainActivity started. The tests cover the
 * interstitial used on the way, the web page and font-size menu, the progress saved on pause, the
 * highlight tip shown after a delay, and the JavaScript bridge that stores highlights and opens
 * figures. Progress and highlights are read back through ContentProviderQueries, so the tests
 * check what was stored rather than view state.
 */
package io.seldatra.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import io.seldatra.android.ContentProviderQueries;
import io.seldatra.android.RobolectricBase;
import io.seldatra.android.fragments.LessonFragment;
import io.seldatra.android.state.ProgressState;
import io.seldatra.android.ui.CustomWebView;
import io.seldatra.sociology.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class LessonTest extends RobolectricBase {

    /** Opens the lesson of unit 1.1 from the study list, as a reader would. */
    private ActivityController<ViewActivity> openLesson(MainActivity main) {
        clickMenu(main, R.id.action_study);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Row 1 is unit 1, the next row 2 is subunit 1.1, and row 2 again is 1.1's lesson row,
        // under its header at 1.
        row(list, 1).performClick();
        row(list, 2).performClick();
        row(list, 2).performClick();
        // Returned as a controller so tests can drive pause and resume themselves.
        return startNext(main);
    }

    @Test
    public void aLessonRowShowsTheInterstitialThenTheLessonAndSavesItsProgress() {
        MainActivity main = launch();
        // An AdMob interstitial is loaded at launch. Opening the lesson must use it up, so
        // isLoaded turns false afterwards.
        assertTrue(main.interstitialHolder.admobInterstitial.isLoaded());

        ActivityController<ViewActivity> controller = openLesson(main);
        ViewActivity lesson = controller.get();

        assertFalse(main.interstitialHolder.admobInterstitial.isLoaded());
        assertEquals("The sociological imagination", lesson.getTitle().toString());
        assertTrue(lesson.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LessonFragment);
        CustomWebView page = lesson.findViewById(R.id.web_content);
        // Lesson id 2 is the same id that the progress and highlight queries below use.
        assertEquals("file:///android_asset/study/lesson_2.html", Shadows.shadowOf(page).getLastLoadedUrl());

        // Two increases and one decrease leave a net step of one up, and the stored size must then
        // be 17.
        clickMenu(lesson, R.id.action_font_increase);
        clickMenu(lesson, R.id.action_font_increase);
        clickMenu(lesson, R.id.action_font_decrease);
        assertEquals(17, PreferenceManager.getDefaultSharedPreferences(lesson).getInt("key_web_font_size", 0));

        // Pausing saves progress. percent must equal timeSpent / 500, so for example a timeSpent
        // of 25000 gives 50.
        controller.pause();
        ProgressState progress = ContentProviderQueries.queryLessonState(lesson, 2);
        assertTrue(progress.timeSpent >= 0);
        assertEquals(progress.timeSpent / 500f, progress.percent, 0.01f);
        // A second resume and pause must never lower the stored time.
        controller.resume().pause();
        assertTrue(ContentProviderQueries.queryLessonState(lesson, 2).timeSpent >= progress.timeSpent);
    }

    @Test
    public void progressPercentStopsAtAHundred() {
        MainActivity main = launch();
        ProgressState saved = new ProgressState();
        saved.lessonId = 2;
        // 60000 / 500 would give 120 percent. The test expects the stored percent to be capped at
        // 100.
        saved.timeSpent = 60000;
        ContentProviderQueries.saveState(main, saved);

        // Pausing saves on top of the 60000 already stored, so the cap is reached without waiting.
        openLesson(main).pause();

        assertEquals(100f, ContentProviderQueries.queryLessonState(main, 2).percent, 0.01f);
    }

    @Test
    public void highlightTipShowsAfterTwoSecondsUntilItsCloseButtonIsPressed() {
        ViewActivity lesson = openLesson(launch()).get();
        assertNull(lesson.getFragmentManager().findFragmentByTag("HighlightTipDialog"));

        // The tip is posted with a delay: it is absent right after opening and present once two
        // seconds of posted work have run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        DialogFragment tip = (DialogFragment) lesson.getFragmentManager().findFragmentByTag("HighlightTipDialog");
        assertNotNull(tip);
        // Back must not dismiss the tip. Only the close button stores the flag that the tip has
        // been seen.
        tip.getDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(tip.getDialog().isShowing());
        tip.getDialog().findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(lesson).getBoolean("key_prefs_highlight_tip", false));

        // With the flag stored, a second lesson waits three seconds, past the two-second delay,
        // and no tip appears.
        ViewActivity again = openLesson(launch()).get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(again.getFragmentManager().findFragmentByTag("HighlightTipDialog"));
    }

    @Test
    public void thePageKeepsItsHighlightsAndOpensFigures() {
        ViewActivity lesson = openLesson(launch()).get();
        CustomWebView page = lesson.findViewById(R.id.web_content);
        // The page registers the bridge under the JavaScript name "Lesson", and the test calls it
        // as the page script would.
        CustomWebView.LessonBridge bridge = (CustomWebView.LessonBridge) Shadows.shadowOf(page).getJavascriptInterface("Lesson");
        assertNull(bridge.getHighlightState());

        // Each save replaces the previous one, so only "1" remains, both in the bridge and in the
        // stored state for lesson 2.
        bridge.saveHighlightState("0,1");
        bridge.saveHighlightState("1");

        assertEquals("1", bridge.getHighlightState());
        assertEquals("1", ContentProviderQueries.queryHighlightState(lesson, 2).state);

        // figure_9 must open no dialog and figure_1 must open one. DialogFragment commits its
        // transaction asynchronously, so the looper is idled before each check.
        bridge.openFigure("figure_9");
        ShadowLooper.idleMainLooper();
        assertNull(lesson.getFragmentManager().findFragmentByTag("FigureDialog"));
        bridge.openFigure("figure_1");
        ShadowLooper.idleMainLooper();
        assertNotNull(lesson.getFragmentManager().findFragmentByTag("FigureDialog"));
    }
}
