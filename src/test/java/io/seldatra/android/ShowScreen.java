/*
 * Prints one screen of the app as an indented text tree. show() builds MainActivity to the resumed
 * state and, when -Dmenu names an id resource, clicks that item and drains the main looper. It
 * then passes the decor view to print, which recurses through every visible view and adds two
 * spaces of indent per level of nesting.
 */
package io.seldatra.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.seldatra.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: the README's start command. It starts the app (App, then the launcher) under
 * Robolectric, opens the launcher menu item named by -Dmenu (e.g. action_study) if given, and
 * prints the text of every view on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {

    @Test
    public void show() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String menu = System.getProperty("menu");
        if (menu != null && !menu.isEmpty()) {
            // getIdentifier returns 0 for a name with no id resource in the app package, and 0 is
            // never a valid resource id.
            int id = activity.getResources().getIdentifier(menu, "id", activity.getPackageName());
            org.robolectric.Shadows.shadowOf(activity).clickMenuItem(id);
            // The click can post fragment work to the main looper. Idling runs that work, so the
            // new screen is in the tree before it is printed.
            ShadowLooper.idleMainLooper();
        }
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not visible skips its whole subtree, since its children cannot be on
        // screen either.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without an id report View.NO_ID (-1), so only positive ids are looked up.
            // getResourceEntryName throws for an id that has no resource.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
