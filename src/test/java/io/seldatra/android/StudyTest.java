/*
 * Walks the study RecyclerView the way a reader does. Clicking a unit row replaces the adapter's
 * rows with that unit's header, its subunits and its resource rows, and clicking the header climbs
 * back one level. The second test checks the lock icon on a premium unit and that opening one of
 * its lessons starts UpgradeActivity instead. The name and extra helpers read text from the row
 * views that RobolectricBase's row returns.
 */
package io.seldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.seldatra.android.activity.MainActivity;
import io.seldatra.android.activity.UpgradeActivity;
import io.seldatra.sociology.R;

import org.junit.Test;
import org.robolectric.Shadows;

public class StudyTest extends RobolectricBase {

    @Test
    public void drillingIntoAUnitShowsItsHeaderChildrenAndRowsAndTheHeaderGoesBack() {
        MainActivity activity = launch();
        clickMenu(activity, R.id.action_study);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());   // ad, two units, the root lesson
        assertEquals("Introduction", name(list, 3));

        // Row 1 is the first free unit.
        row(list, 1).performClick();

        // Seven rows: position 0, the unit header at 1, subunits 1.1 and 1.2 at 2 and 3, and the
        // practice, flashcards and glossary rows at 4 to 6.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("1 Foundations of sociology", name(list, 1));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.arrow).getVisibility());
        assertEquals("1.1 The sociological imagination", name(list, 2));
        assertEquals("1.2 Research methods", name(list, 3));
        // Name and extra are joined with one space, and extra is trimmed, so the count must read
        // exactly "(4)".
        assertEquals("Practice (4)", name(list, 4) + " " + extra(list, 4));
        assertEquals("Flashcards (2)", name(list, 5) + " " + extra(list, 5));
        assertEquals("Glossary (3)", name(list, 6) + " " + extra(list, 6));

        // Opening subunit 1.1 makes its header row 1 and puts its lesson row, named "Lesson", at
        // 2.
        row(list, 2).performClick();
        assertEquals("Lesson", name(list, 2));

        // Clicking the 1.1 header climbs to unit 1, which has seven rows again. Clicking unit 1's
        // header then climbs to the top list of four.
        row(list, 1).performClick();
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("1 Foundations of sociology", name(list, 1));
        row(list, 1).performClick();
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void rowsOfAPremiumUnitAreLockedAndOpenTheUpgradeScreen() {
        MainActivity activity = launch();
        clickMenu(activity, R.id.action_study);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // At the top level, row 2 is the premium unit and shows the lock icon, while the free unit
        // at row 1 has it gone.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.icon).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.icon).getVisibility());

        row(list, 2).performClick();      // 2 Social structure
        row(list, 2).performClick();      // 2.1 Social groups: header, its lesson, practice, ...
        row(list, 2).performClick();      // the lesson row

        // Robolectric does not launch the intent. getNextStartedActivity hands back the most
        // recent one, so the test checks its target class.
        assertEquals(UpgradeActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String name(RecyclerView list, int position) {
        // Reads the text_name TextView of the row at that position.
        return ((TextView) row(list, position).findViewById(R.id.text_name)).getText().toString();
    }

    private static String extra(RecyclerView list, int position) {
        // Trimmed, so spaces around the extra text do not affect the comparison.
        return ((TextView) row(list, position).findViewById(R.id.extra_info)).getText().toString().trim();
    }
}
