/*
 * Supplies ViewPager pages for the one Navigator.Destination fixed at construction. For the
 * glossary-query destination, pages come from a Cursor that reload fetches from the glossary
 * content provider, narrowed by filter when it is non-empty. Other destinations read the items
 * list passed in. getCount and getItemAt branch on the same destination, and getItem wraps each
 * model in a fragment through Navigator.createFragment. getItemPosition returns POSITION_NONE, so
 * the notifyDataSetChanged call in reload rebuilds every page after a shuffle or re-query.
 */
package io.seldatra.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.seldatra.android.ContentProviderQueries;
import io.seldatra.android.DebugLog;
import io.seldatra.android.Navigator;
import io.seldatra.android.database.DatabaseContract;
import io.seldatra.android.model.Model;
import io.seldatra.android.model.Section;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentPagerAdapter extends FragmentStatePagerAdapter {

	private Context context;
	private Navigator.Destination destination;
	private String filter;
	private ArrayList<Model> items;
	private Cursor cursor;
	private Model selectedItem;

	public FragmentPagerAdapter(Context context, FragmentManager fm, Navigator.Destination dest, ArrayList<Model> items, Model selectedItem, String filter) {
		super(fm);
		this.context = context;
		this.destination = dest;
		this.items = items;
		this.selectedItem = selectedItem;
		this.filter = filter;

		DebugLog.logFormat("destination: %s", dest);
		// Only the glossary-query destination loads data here. That load also calls
		// notifyDataSetChanged during construction. Every other destination uses items as passed
		// in.
		switch (this.destination) {
			case ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY:
				reload(false, true);
				break;
		}
	}

	@Override
	public int getCount() {
		switch (destination) {
			case ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY:
				// The cursor is set by the reload in the constructor, so it exists before the
				// pager asks for a count.
				return cursor.getCount();
			default:
				// A null list yields zero pages.
				return items != null ? items.size() : 0;
		}
	}

	// always recreate pages when the data set changes
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {

		DebugLog.logValue(position);
		Fragment fragment = null;
		switch (destination) {

			case ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY:
				Section section = getItemAt(position);
				fragment = Navigator.createFragment(Navigator.Destination.FRAGMENT_GLOSSARY, section, null, false, position, null);
				break;
			case ACTIVITY_VIEWPAGER_GLOSSARIES_ASSETS:
				fragment = Navigator.createFragment(Navigator.Destination.FRAGMENT_GLOSSARY, getItemAt(position), null, false, position, null);
				break;
			case ACTIVITY_VIEWPAGER_FLASHCARDS_ASSETS:
				fragment = Navigator.createFragment(Navigator.Destination.FRAGMENT_FLASHCARD, getItemAt(position), null, false, position, null);
				break;
			case ACTIVITY_VIEWPAGER_QUESTIONS:
				fragment = Navigator.createFragment(Navigator.Destination.FRAGMENT_QUESTION, getItemAt(position), selectedItem, false, position, null);
				break;
			case ACTIVITY_VIEWPAGER_QUESTIONS_REVIEW:
				fragment = Navigator.createFragment(Navigator.Destination.FRAGMENT_QUESTION_REVIEW, getItemAt(position), selectedItem, false, position, null);
				break;
		}
		// Destinations with no case here, or a null from createFragment, get an empty Fragment, so
		// the pager never receives null.
		return fragment == null ? new Fragment() : fragment;
	}

	/**
	 * The result is an unchecked cast to whatever T the caller expects, so a mismatched T fails
	 * with ClassCastException at the caller's assignment. Destinations with no case return null.
	 */
	public <T extends Model> T getItemAt(int position) {

		DebugLog.logFormat("position: %d", position);
		Model model = null;
		switch (destination) {
			case ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY:
				// The cursor is shared, so it is moved to the requested row before a Section is
				// built from it. position must lie in 0 to getCount() - 1.
				cursor.moveToPosition(position);
				model = new Section(cursor);
				break;
			case ACTIVITY_VIEWPAGER_GLOSSARIES_ASSETS:
			case ACTIVITY_VIEWPAGER_QUESTIONS:
			case ACTIVITY_VIEWPAGER_QUESTIONS_REVIEW:
				model = items.get(position);
				break;
			case ACTIVITY_VIEWPAGER_FLASHCARDS_ASSETS:
				// Only the id of the listed model is used here. The full flashcard is fetched
				// through ContentProviderQueries on every call.
				model = ContentProviderQueries.queryFlashcard(context, items.get(position).id);
				break;
		}
		return (T) model;
	}

	/**
	 * Reorders the pages randomly and rebuilds them in one step.
	 */
	public void shuffleAndRefresh() {
		DebugLog.logCall();
		reload(true, true);
	}

	public void reload(boolean shouldShuffle, boolean shouldNotify) {

		DebugLog.logFormat("shuffle: %b, notify: %b", shouldShuffle, shouldNotify);
		switch (destination) {
			case ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY:
				// filter must be non-null for this destination. An empty filter queries the whole
				// glossary, and any other value uses the search URI built from it.
				Uri uri = filter.isEmpty() ? DatabaseContract.Glossary.CONTENT_URI : DatabaseContract.Glossary.getSearchUri(filter);
				// The SQL RANDOM() sort gives a new order on each query. Otherwise rows sort by
				// name, ignoring case.
				String sortOrder = shouldShuffle ? "RANDOM()" : "name COLLATE NOCASE";
				// The cursor of the last load is closed before it is replaced.
				if (cursor != null)
					cursor.close();
				cursor = context.getContentResolver().query(uri, Section.PROJECTION, null, null, sortOrder);
				break;
			// The question destinations fall through without change, so they are never reshuffled
			// here.
			case ACTIVITY_VIEWPAGER_GLOSSARIES_ASSETS:
			case ACTIVITY_VIEWPAGER_FLASHCARDS_ASSETS:
				if (shouldShuffle) {
					// This shuffles the list passed to the constructor in place, so the caller's
					// list reference sees the new order too.
					Collections.shuffle(items);
				}
				break;
		}
		if (shouldNotify) {
			// Because getItemPosition returns POSITION_NONE, this notification recreates every
			// page.
			notifyDataSetChanged();
		}
	}

}
