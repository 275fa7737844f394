/*
 * Walks the practice list: the custom row and the top unit, drilling into a unit's children and
 * back out through the header, and the upgrade screen for a locked unit's children. text trims
 * each row's text so that a name and its count can be joined with a single space.
 */
package io.seldatra.android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.seldatra.android.activity.MainActivity;
import io.seldatra.android.activity.UpgradeActivity;
import io.seldatra.sociology.R;

import org.junit.Test;
import org.robolectric.Shadows;

public class PracticeTest extends RobolectricBase {

    @Test
    public void practiceListShowsTheCustomRowAndUnitsAndDrillsIntoChildren() {
        MainActivity main = launch();
        clickMenu(main, R.id.action_practice);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertEquals("Custom assessment", text(list, 1, R.id.text_name));
        // Unit 1 shows its four questions beside its name.
        assertEquals("Foundations of sociology (4)", text(list, 2, R.id.text_name) + " " + text(list, 2, R.id.extra_info));
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.icon).getVisibility());

        row(list, 2).performClick();   // unit_levels 3: into the unit's children

        // Inside unit 1 the list holds a header row with a back arrow, followed by the child
        // units.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.arrow).getVisibility());
        assertEquals("The sociological imagination (2)", text(list, 2, R.id.text_name) + " " + text(list, 2, R.id.extra_info));
        row(list, 1).performClick();   // the header goes back
        assertEquals("Custom assessment", text(list, 1, R.id.text_name));

        row(list, 3).performClick();   // into the premium unit: its children are locked
        row(list, 2).performClick();
        assertEquals(UpgradeActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString().trim();
    }
}
