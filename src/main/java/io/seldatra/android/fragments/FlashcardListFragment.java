/*
 * Hosts a list of study units with a bottom toolbar that cycles a saved-flashcard filter.
 * onCreateView builds the toolbar, the filter icon and text, and a RecyclerView backed by a
 * UnitListAdapter, then runs updateSavedState once to leave the UNSET start state. The filter's
 * current value lives in the icon's view tag, not in a field: updateSavedState reads it, redraws
 * the icon and text, writes the next value back, and passes that value to the adapter. Each later
 * tap on the toolbar repeats that step, so the filter goes EVERYTHING, SAVED_ONLY, UNSAVED_ONLY
 * and back to EVERYTHING.
 */
package io.seldatra.android.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.seldatra.android.DebugLog;
import io.seldatra.android.adapter.UnitListAdapter;
import io.seldatra.sociology.R;

public class FlashcardListFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private UnitListAdapter adapter;

    private View bottomToolbar;
    private ImageView savedIcon;
    private TextView savedStatusText;

    /**
     * Builds the fragment with an empty arguments bundle, so it needs no parameters from the
     * caller.
     */
    public static FlashcardListFragment newInstance() {
        FlashcardListFragment fragment = new FlashcardListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Moves the filter one step on, using the icon's tag as the current value: EVERYTHING becomes
     * SAVED_ONLY, SAVED_ONLY becomes UNSAVED_ONLY, and UNSAVED_ONLY or UNSET becomes EVERYTHING.
     * The tag must already be set and the adapter must already exist, which is why onCreateView
     * sets up both before the first call; a view with no tag would make the switch fail on null.
     */
    private void updateSavedState() {
        DebugLog.logCall();
        SavedFilter state = (SavedFilter) savedIcon.getTag();
        DebugLog.logFormat("state: %s", state);
        switch (state) {
            case UNSET:
                // First pass: reveal the filter controls, then continue as if switching to "everything"
                savedIcon.setVisibility(View.VISIBLE);
                savedStatusText.setVisibility(View.VISIBLE);
            // UNSET has no break and falls into this case, so the first call ends up in
            // EVERYTHING, drawn as a faded outline heart.
            case UNSAVED_ONLY:
                savedIcon.setAlpha(0.5f);
                savedIcon.setImageResource(R.drawable.ic_favorite_border_white);
                savedStatusText.setText(context.getString(R.string.flashcards_selected_all));
                savedIcon.setTag(SavedFilter.EVERYTHING);
                break;
            // The tag names the filter now in force, so each branch draws the look of the state it
            // switches to, not the state it read.
            case EVERYTHING:
                savedIcon.setAlpha(1f);
                savedIcon.setImageResource(R.drawable.ic_favorite_white);
                savedStatusText.setText(context.getString(R.string.flashcards_selected_saved));
                savedIcon.setTag(SavedFilter.SAVED_ONLY);
                break;
            case SAVED_ONLY:
                savedIcon.setAlpha(1f);
                savedIcon.setImageResource(R.drawable.ic_favorite_border_white);
                savedStatusText.setText(context.getString(R.string.flashcards_selected_unsaved));
                savedIcon.setTag(SavedFilter.UNSAVED_ONLY);
                break;
        }
        // The adapter is told the value just stored, so what it shows always matches the icon and
        // text.
        adapter.setState((SavedFilter) savedIcon.getTag());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row when the fragment comes back to the foreground; the null check covers
        // the case where no view has been created yet.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logCall();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logCall();

        // rootView and context are used here as inherited fields, and both this fragment and
        // ResourceListFragment inflate the same list layout.
        rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        bottomToolbar = rootView.findViewById(R.id.bottom_toolbar);
        bottomToolbar.setVisibility(View.VISIBLE);
        bottomToolbar.setOnClickListener(this);

        savedIcon = rootView.findViewById(R.id.icon_saved);
        // The filter icon and text start hidden and with the tag UNSET; they become visible only
        // when updateSavedState handles the UNSET case.
        savedIcon.setVisibility(View.GONE);
        savedIcon.setTag(SavedFilter.UNSET);

        savedStatusText = rootView.findViewById(R.id.saved_status_text);
        savedStatusText.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new UnitListAdapter(context);
        recyclerView.setAdapter(adapter);

        // Must run after the adapter is created, because updateSavedState ends by calling
        // adapter.setState.
        updateSavedState();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logCall();
        // Lets the adapter release the ads it holds when the fragment is destroyed.
        if (adapter != null) adapter.destroyAds();
    }

    @Override
    public void onClick(View v) {
        DebugLog.logCall();
        // Only the bottom toolbar is handled here; every other click is passed on to the base
        // class.
        if (v.getId() == R.id.bottom_toolbar) {
            updateSavedState();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.logCall();
        // Only the first row is rebound after a configuration change, not the whole list.
        if (adapter != null) adapter.notifyItemChanged(0);
    }

    /**
     * UNSET exists only between onCreateView and its first updateSavedState call; after that the
     * tag holds one of the other three values.
     */
    public enum SavedFilter {
        UNSET, EVERYTHING, SAVED_ONLY, UNSAVED_ONLY,
    }
}
