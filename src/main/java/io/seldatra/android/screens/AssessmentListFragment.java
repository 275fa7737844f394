/*
 * Shows the assessment builder list. onCreate logs a builder view event with an empty bundle and
 * creates the adapter once per fragment instance. onCreateView attaches that same adapter to a
 * vertical RecyclerView each time the view is built, and clicks only log.
 */
package io.seldatra.android.screens;

import static io.seldatra.android.DebugLog.logCall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.seldatra.android.adapter.AssessmentBuilderAdapter;
import io.seldatra.android.fragments.BaseFragment;
import io.seldatra.sociology.R;

public class AssessmentListFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView       recyclerView;
    private AssessmentBuilderAdapter adapter;

    public static AssessmentListFragment newInstance() {
        logCall();

        // An empty arguments bundle is set, so BaseFragment.onCreate finds a bundle but every
        // argument field takes its default.
        AssessmentListFragment AssessmentBuilderFragment = new AssessmentListFragment();
        Bundle args = new Bundle();
        AssessmentBuilderFragment.setArguments(args);

        return AssessmentBuilderFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = new Bundle();
        analytics.logEvent(getString(R.string.analytics_event_view_assessment_builder), bundle);

        // Created here rather than in onCreateView, so a rebuilt view reuses the same adapter.
        adapter = new AssessmentBuilderAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logCall();

        rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        logCall();
    }
}
