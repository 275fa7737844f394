/*
 * Lists glossary sections from the content provider in a RecyclerView, sorted by name without
 * regard to case and optionally filtered by the SearchView text. onCreate sets up loader 0 and at
 * once restarts it with no query, so the full glossary loads first. A submitted query, or a
 * cleared field, stores the filter in the query field and restarts the loader. onCreateLoader then
 * reads that field to pick either the search URI or the full content URI. Finished cursors go to
 * the adapter together with the query they were loaded for.
 */
package io.seldatra.android.fragments;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.seldatra.android.DebugLog;
import io.seldatra.android.adapter.GlossaryAdapter;
import io.seldatra.android.database.DatabaseContract;
import io.seldatra.android.model.Section;
import io.seldatra.sociology.R;

/**
 * Tab container fragment for Glossary...
 */
public class GlossarySearchFragment extends BaseFragment implements SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private SearchView searchView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private GlossaryAdapter adapter;
    private LoaderManager loaderManager;
    /**
     * Null means no filter; an empty string is turned into null before it is stored.
     */
    private String query;

    public GlossarySearchFragment() {
        // Required empty public constructor
    }

    public static GlossarySearchFragment newInstance() {
        DebugLog.logCall();
        GlossarySearchFragment fragment = new GlossarySearchFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logCall();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        DebugLog.logCall();
        // The adapter gets both the new cursor and the query that produced it.
        adapter.swapCursor(data, query);
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        DebugLog.logValue(newText);
        // Null and empty text both become null, which makes onCreateLoader load the unfiltered
        // list.
        query = TextUtils.isEmpty(newText) ? null : newText;
        // Restarting drops the current load and calls onCreateLoader again; the filter travels
        // through the query field, so args is null.
        loaderManager.restartLoader(0, null, this);
        // Returning true tells SearchView the submit was handled, so it skips its default action.
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        DebugLog.logFormat("filter: %s", query);
        Uri uri;
        if (query != null) {
            // A non-null query selects the search URI built from it, for example for the text
            // norm; otherwise the full content URI is used.
            uri = DatabaseContract.Glossary.getSearchUri(query);
        } else {
            uri = DatabaseContract.Glossary.CONTENT_URI;
        }
        // NOCASE makes SQLite sort apple before Banana, instead of putting all capitalised names
        // first.
        String sortField = "name COLLATE NOCASE";
        return new CursorLoader(context, uri, Section.PROJECTION, null, null, sortField);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        DebugLog.logValue(newText);
        // Typing alone triggers no search; the list is reloaded only on submit, or when the
        // field is cleared, since SearchView never submits an empty query.
        if (TextUtils.isEmpty(newText))
            return onQueryTextSubmit(newText);
        return true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null makes the adapter drop its reference to a cursor the loader is about to
        // close.
        adapter.swapCursor(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logCall();
        loaderManager = LoaderManager.getInstance(this);
        loaderManager.initLoader(0, null, this);
        // The query is still null here, so this restarts loader 0 on the full glossary before any
        // text is entered.
        onQueryTextSubmit(query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logCall();
        rootView = inflater.inflate(R.layout.fragment_tab_glossary, container, false);
        searchView = rootView.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The RecyclerView's own size does not depend on how many entries the cursor holds.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // The item divider is replaced with the app's divider drawable.
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider));
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new GlossaryAdapter(context);
        recyclerView.setAdapter(adapter);
        return rootView;
    }
}
