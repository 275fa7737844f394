/*
 * Shows the unit tree as a vertical list. onCreateView builds a RecyclerView with a linear layout
 * manager and a UnitTreeAdapter, and the other lifecycle methods keep that adapter up to date.
 * onResume redraws all rows, a configuration change redraws only the first row, and onDestroy asks
 * the adapter to destroy its ads.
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
import io.seldatra.android.adapter.UnitTreeAdapter;
import io.seldatra.sociology.R;

public class ListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private UnitTreeAdapter adapter;

    //region Life Cycle

    public static ListFragment newInstance() {
        ListFragment f = new ListFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logCall();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds every row each time the screen returns, so whatever data the adapter reads is
        // shown afresh.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logCall();

        rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Tells RecyclerView that adapter content changes do not change the RecyclerView's own
        // size.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // attach adapter
        adapter = new UnitTreeAdapter(context);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logCall();

        // adapter is still null if the view was never created, so the call is guarded.
        if (null != adapter)
            adapter.destroyAds();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.logCall();

        if (null != adapter)
            adapter.notifyItemChanged(0);
    }

    //endregion

}
