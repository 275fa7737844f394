/*
 * Full-screen pager over a list of items. onCreate builds the adapter from the Navigator bundle
 * and opens at args_index, and the menu shuffles the pages or saves a card. Through the
 * PlaybackController calls, a page can lock rotation and, when auto advance is on, move the pager
 * on by itself.
 */
package io.seldatra.android.activity;

import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import io.seldatra.android.Navigator;
import io.seldatra.android.PlaybackController;
import io.seldatra.android.adapter.FragmentPagerAdapter;
import io.seldatra.android.database.DatabaseContract;
import io.seldatra.android.model.Flashcard;
import io.seldatra.android.model.Model;
import io.seldatra.sociology.R;

import java.util.ArrayList;

/**
 * Pages through the questions, flashcards or glossary terms that Navigator hands over, opened at
 * args_index. Its menu shuffles the pages and, for flashcards, saves or unsaves the shown card.
 */
public class ViewPagerActivity extends AppCompatActivity implements PlaybackController
{
    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;
    private Navigator.Destination destination;
    /**
     * Set through setAutoAdvance by a page; it is false until then, so next() does nothing by
     * default.
     */
    private boolean autoAdvance;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        Bundle args = getIntent().getBundleExtra("args_intent_extra");
        destination = (Navigator.Destination) args.getSerializable("args_destination");
        setTitle(args.getString("args_title"));

        ArrayList<Model> items = args.getParcelableArrayList("args_assets");
        adapter = new FragmentPagerAdapter(this, getSupportFragmentManager(), destination, items,
                args.getParcelable("args_asset_1"), args.getString("args_query"));

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        // The adapter must be set first, because ViewPager does not take a current item while it
        // has no pages; a missing args_index gives 0, the first page.
        viewPager.setCurrentItem(args.getInt("args_index"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_pager, menu);
        // The save item is in the menu for every destination but is visible only for flashcards,
        // so toggleSaved is reached only from flashcard pages.
        menu.findItem(R.id.action_save).setVisible(destination == Navigator.Destination.ACTIVITY_VIEWPAGER_FLASHCARDS_ASSETS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.action_shuffle:
                adapter.shuffleAndRefresh();
                return true;
            case R.id.action_save:
                toggleSaved();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the shown card, or unsaves it when it is saved already (one flashcard_state row a card).
     */
    private void toggleSaved()
    {
        Flashcard flashcard = adapter.getItemAt(viewPager.getCurrentItem());
        ContentValues values = new ContentValues();
        values.put("flashcard_id", flashcard.id);
        // Writes the opposite of the card's current flag: a saved card gets 0, an unsaved one gets
        // 1.
        values.put("saved", flashcard.state_saved ? 0 : 1);
        getContentResolver().insert(DatabaseContract.FlashcardState.CONTENT_URI, values);
    }

    @Override
    public void setAutoAdvance(boolean autoAdvance)
    {
        this.autoAdvance = autoAdvance;
    }

    /**
     * Keeps the screen orientation while locked, so a rotation does not rebuild the page.
     */
    @Override
    public void setLocked(boolean locked)
    {
        setRequestedOrientation(locked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void next()
    {
        if (autoAdvance)
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }
}
