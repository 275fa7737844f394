/*
 * Shows a list of study units in a RecyclerView backed by a UnitListAdapter2, with no toolbar or
 * filter. It builds the list in onCreateView, redraws every row on resume, rebinds only the first
 * row after a configuration change, and tells the adapter to destroy its ads when the fragment is
 * destroyed.
 */
package io.seldatra.android.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.seldatra.android.DebugLog;
import io.seldatra.android.adapter.UnitListAdapter2;
import io.seldatra.sociology.R;

public class ResourceListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private UnitListAdapter2 adapter;

    /**
     * Builds the fragment with an empty arguments bundle, so callers pass no parameters.
     */
    public static ResourceListFragment newInstance() {
        ResourceListFragment fragment = new ResourceListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row when the fragment resumes; the null check covers the case where no
        // view has been created yet.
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

        rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // setHasFixedSize tells the RecyclerView that content changes will not change its own
        // size, so layout can skip measuring it again.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new UnitListAdapter2(context);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logCall();
        // Lets the adapter release the ads it holds; the null check covers a fragment destroyed
        // before its view was ever created.
        if (adapter != null) adapter.destroyAds();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.logCall();
        // Only position 0 is rebound after a configuration change; the other rows keep their
        // current binding.
        if (adapter != null) adapter.notifyItemChanged(0);
    }
}
