/*
 * Checks the glossary list's ordering and search, the term pager it opens, and the glossary row of
 * a study unit. The list is filled by a cursor loader off the main thread, so awaitTerms polls the
 * adapter while idling the main looper. openGlossary keeps the activity and its list in fields for
 * the other helpers.
 */
package io.seldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import io.seldatra.android.activity.MainActivity;
import io.seldatra.android.activity.ViewActivity;
import io.seldatra.android.activity.ViewPagerActivity;
import io.seldatra.sociology.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

public class GlossaryTest extends RobolectricBase {

    private ViewActivity glossary;
    private RecyclerView terms;

    private void openGlossary() {
        MainActivity main = launch();
        clickMenu(main, R.id.action_glossary);
        glossary = RobolectricBase.<ViewActivity>startNext(main).get();
        terms = glossary.findViewById(R.id.recycler_view);
    }

    /** The cursor loader queries on a background thread: waits for the list to show count rows. */
    private void awaitTerms(int count) throws InterruptedException {
        // The loop runs up to 500 rounds of 10 ms, about five seconds, and the final assertion
        // then reports the count actually seen.
        for (int i = 0; i < 500 && terms.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, terms.getAdapter().getItemCount());
    }

    private String term(int position) {
        return ((TextView) row(terms, position).findViewById(R.id.text_name)).getText().toString();
    }

    /** The name shown on the pager's current page. */
    private static String shownTerm(ViewPagerActivity pager) {
        // The pager page draws the term into a WebView, so the shown name is the HTML last loaded
        // into web_name.
        return Shadows.shadowOf((android.webkit.WebView) page(pager, -1).findViewById(R.id.web_name)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void termsAreListedByNameSearchedOnSubmitAndOpenInThePagerAtTheTappedTerm() throws Exception {
        openGlossary();
        awaitTerms(6);
        // Names sort regardless of case, so anomie comes before Bureaucracy.
        assertEquals("anomie", term(0));
        assertEquals("Bureaucracy", term(1));
        assertEquals("Norm", term(5));

        ((SearchView) glossary.findViewById(R.id.search_view)).setQuery("ur", true);
        awaitTerms(2);
        assertEquals("culture", term(1));

        row(terms, 1).performClick();
        // The pager holds only the filtered terms and opens at the tapped one.
        ViewPagerActivity pager = RobolectricBase.<ViewPagerActivity>startNext(glossary).get();
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("<strong>culture</strong></br>", shownTerm(pager));

        ((SearchView) glossary.findViewById(R.id.search_view)).setQuery("", false);
        awaitTerms(6);
        row(terms, 1).performClick();
        assertEquals("<strong>Bureaucracy</strong></br>", shownTerm(RobolectricBase.<ViewPagerActivity>startNext(glossary).get()));
    }

    @Test
    public void thePagerShufflesAndAStudyUnitsGlossaryRowOpensItsTerms() {
        MainActivity main = launch();
        clickMenu(main, R.id.action_study);
        RecyclerView study = main.findViewById(R.id.recycler_view);
        row(study, 1).performClick();
        row(study, 6).performClick();                      // the glossary row of unit 1

        ViewPagerActivity pager = RobolectricBase.<ViewPagerActivity>startNext(main).get();
        // Unit 1's glossary has three terms, and shuffling keeps them all.
        assertEquals(3, ((ViewPager) pager.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertTrue(shownTerm(pager).startsWith("<strong>"));
        clickMenu(pager, R.id.action_shuffle);
        assertEquals(3, ((ViewPager) pager.findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
