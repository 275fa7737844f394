/*
 * Exercises the flashcard list and pager. The tests drill into units, open a unit's cards, flip a
 * card, save and unsave the shown card, cycle the saved filter from the bottom bar, and follow the
 * locked and study-screen paths. Counts are read from each row's extra_info text and checked
 * against ContentProviderQueries. The shown card is found with page(pager, -1), which matches the
 * fragment holding the pager's current index.
 */
package io.seldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import io.seldatra.android.activity.MainActivity;
import io.seldatra.android.activity.UpgradeActivity;
import io.seldatra.android.activity.ViewActivity;
import io.seldatra.android.activity.ViewPagerActivity;
import io.seldatra.android.fragments.FlashcardListFragment.SavedFilter;
import io.seldatra.android.model.Flashcard;
import io.seldatra.sociology.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class FlashcardTest extends RobolectricBase {

    /**
     * Opens the flashcard list from the main menu and returns that activity after it has been set
     * up.
     */
    private static ViewActivity openList() {
        MainActivity main = launch();
        clickMenu(main, R.id.action_flashcards);
        return RobolectricBase.<ViewActivity>startNext(main).get();
    }

    /**
     * Returns the parenthesised card count shown on a list row.
     */
    private static String count(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.extra_info)).getText().toString();
    }

    @Test
    public void aUnitsCardsOpenInThePagerFlipAndTheShownCardIsSavedAndUnsaved() {
        ViewActivity list = openList();
        RecyclerView units = list.findViewById(R.id.recycler_view);
        // Row 1 totals all five cards.
        assertEquals("(5)", count(units, 1));
        row(units, 2).performClick();                      // unit_levels 3: into unit 1
        row(units, 3).performClick();                      // 1.2 has no cards
        assertEquals("No flashcards available", ShadowToast.getTextOfLatestToast());
        row(units, 2).performClick();                      // 1.1 has two

        // Opening unit 1.1 starts a pager with one page per card.
        ViewPagerActivity pager = RobolectricBase.<ViewPagerActivity>startNext(list).get();
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.view_pager)).getAdapter().getCount());
        View card = page(pager, -1);
        card.findViewById(R.id.card_view).performClick();
        // Idling one second of looper time lets the flip finish before the views' visibility is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, card.findViewById(R.id.back_view).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.front_view).getVisibility());
        card.findViewById(R.id.card_view).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, card.findViewById(R.id.front_view).getVisibility());

        // Shuffling reorders the cards but keeps both of them.
        clickMenu(pager, R.id.action_shuffle);
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.view_pager)).getAdapter().getCount());
        // Save marks the shown card, splitting the five cards into 1 saved and 4 unsaved.
        clickMenu(pager, R.id.action_save);
        assertEquals(1, ContentProviderQueries.countFlashcardsFiltered(pager, SavedFilter.SAVED_ONLY));
        assertEquals(4, ContentProviderQueries.countFlashcardsFiltered(pager, SavedFilter.UNSAVED_ONLY));
        Flashcard saved = ContentProviderQueries.queryFlashcards(pager, 0, SavedFilter.SAVED_ONLY).get(0);
        Parcel parcel = Parcel.obtain();                   // as a fragment's arguments travel
        // Writing to a Parcel and reading it back checks that Flashcard keeps unitId, name,
        // content and its saved flag across the trip.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Flashcard copy = Flashcard.CREATOR.createFromParcel(parcel);
        assertEquals(saved.unitId + saved.name + saved.content, copy.unitId + copy.name + copy.content);
        assertTrue(copy.state_saved);
        // A second save on the same card unsaves it.
        clickMenu(pager, R.id.action_save);
        assertEquals(0, ContentProviderQueries.countFlashcardsFiltered(pager, SavedFilter.SAVED_ONLY));
    }

    @Test
    public void theBottomBarCyclesTheFilterAndTheCountsFollow() {
        ViewActivity list = openList();
        RecyclerView units = list.findViewById(R.id.recycler_view);
        TextView status = list.findViewById(R.id.bottom_toolbar).findViewById(R.id.saved_status_text);
        assertEquals("Showing all cards", status.getText().toString());
        // Card 1 is saved through the provider before the filter is changed.
        DashboardTest.saveCard(list, 1);

        // Each tap on the bottom bar moves to the next filter: all, then saved, then unsaved, then
        // all again.
        list.findViewById(R.id.bottom_toolbar).performClick();
        assertEquals("Showing saved cards", status.getText().toString());
        assertEquals("(1)", count(units, 1));
        // Under saved only, both the total row and unit 1 show the one saved card.
        assertEquals("(1)", count(units, 2));
        list.findViewById(R.id.bottom_toolbar).performClick();
        assertEquals("Showing unsaved cards", status.getText().toString());
        assertEquals("(4)", count(units, 1));
        list.findViewById(R.id.bottom_toolbar).performClick();
        assertEquals("(5)", count(units, 1));
    }

    @Test
    public void lockedUnitsOpenTheUpgradeScreenAndAStudyUnitsRowOpensItsCardsUnderItsFilter() {
        ViewActivity list = openList();
        RecyclerView units = list.findViewById(R.id.recycler_view);
        row(units, 3).performClick();                      // into the premium unit
        // A row inside the locked unit starts UpgradeActivity instead of a pager.
        row(units, 2).performClick();
        assertEquals(UpgradeActivity.class.getName(), Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = launch();
        clickMenu(main, R.id.action_study);
        RecyclerView study = main.findViewById(R.id.recycler_view);
        // Tapping row 1 of the study list shows unit 1's rows, which puts its flashcards row at
        // position 5.
        row(study, 1).performClick();
        DashboardTest.saveCard(main, 1);
        row(study, 5).findViewById(R.id.view_toolbar).performClick();   // all -> saved only
        assertEquals("(1)", count(study, 5));              // the flashcards row of unit 1
        // Opening the row carries its filter over, so the pager holds only the saved card.
        row(study, 5).performClick();
        ViewPagerActivity pager = RobolectricBase.<ViewPagerActivity>startNext(main).get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertNotNull(page(pager, -1));
    }
}
