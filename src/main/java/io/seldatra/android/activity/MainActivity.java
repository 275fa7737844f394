/*
 * Top-level screen that keeps one fragment at a time in its container. It shows the dashboard on
 * first launch, then whichever list the menu picks. The flashcard and glossary items start their
 * own screens through Navigator instead.
 */
package io.seldatra.android.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import io.seldatra.android.Navigator;
import io.seldatra.android.fragments.DashboardFragment;
import io.seldatra.android.fragments.ListFragment;
import io.seldatra.android.fragments.ResourceListFragment;
import io.seldatra.sociology.R;

/**
 * The launcher: opens on the dashboard; its menu switches between the dashboard, the study list
 * and the practice list, and opens flashcards and the glossary.
 */
public class MainActivity extends AdHostActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // After a recreation the fragment manager restores the shown fragment itself, so adding
        // the dashboard again would throw away the user's last choice.
        if (savedInstanceState == null)
            show(DashboardFragment.newInstance());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.action_dashboard:
                // The three list items swap the fragment here; the last two items leave this
                // activity through Navigator and pass the section's string as the last argument.
                show(DashboardFragment.newInstance());
                return true;
            case R.id.action_study:
                show(ResourceListFragment.newInstance());
                return true;
            case R.id.action_practice:
                show(ListFragment.newInstance());
                return true;
            case R.id.action_flashcards:
                Navigator.launchActivity(this, Navigator.Destination.ACTIVITY_VIEW_FLASHCARD_LIST, null, null, null, false, 0, getString(R.string.section_flashcards));
                return true;
            case R.id.action_glossary:
                Navigator.launchActivity(this, Navigator.Destination.ACTIVITY_VIEW_GLOSSARY_LIST, null, null, null, false, 0, getString(R.string.section_glossary));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void show(Fragment fragment)
    {
        // The fragment is replaced without addToBackStack, so Back never returns to the previous
        // fragment here and leaves the activity instead.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
