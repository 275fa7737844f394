/*
 * Shows one glossary entry, with the section's name in bold in one web view and its HTML content
 * in a second. The Section is taken directly from primaryAsset in onCreate, with no database
 * lookup. onCreateOptionsMenu puts the PlaybackController host into auto-advance and locked mode,
 * and onDestroyView destroys both web views.
 */
package io.seldatra.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import io.seldatra.android.DebugLog;
import io.seldatra.android.PlaybackController;
import io.seldatra.android.model.Section;
import io.seldatra.android.ui.CustomWebView;
import io.seldatra.sociology.R;

/**
 * A fragment representing a single glossary item detail screen.
 */
public class GlossaryFragment extends BaseFragment {

    /**
     * Cast from primaryAsset in onCreate; its name and content are rendered by onCreateView.
     */
    private Section glossary;

    /**
     * The cast throws ClassCastException if the hosting context is not a PlaybackController.
     */
    private PlaybackController host;

    private CustomWebView nameWebView;
    private CustomWebView contentWebView;

    public static GlossaryFragment newInstance(Section section, int index) {
        DebugLog.logFormat("index: %d, glossary: %s", index, section);
        GlossaryFragment fragment = new GlossaryFragment();
        Bundle args = new Bundle();
        args.putParcelable("args_asset_1", section);
        args.putInt("args_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logCall();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logCall();
        glossary = (Section) primaryAsset;
        host = (PlaybackController) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        DebugLog.logValue(glossary.name);
        // The host is set to auto-advance and locked each time the menu is created, the same as
        // for flashcards.
        host.setAutoAdvance(true);
        host.setLocked(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logCall();
        rootView = inflater.inflate(R.layout.fragment_glossary, container, false);
        nameWebView = rootView.findViewById(R.id.web_name);
        // The name is joined into HTML as is, so any markup in it is rendered; a name of Norm
        // becomes <strong>Norm</strong></br>.
        String nameDataStr = "<strong>" +  glossary.name + "</strong></br>";
        nameWebView.loadDataWithBaseURL("file:///android_asset/", nameDataStr, null, null, null);
        contentWebView = rootView.findViewById(R.id.web_content);
        // The content is loaded as raw HTML against the asset base URL, so relative references
        // point at bundled assets.
        contentWebView.loadDataWithBaseURL("file:///android_asset/", glossary.content, null, null, null);
        return rootView;
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        DebugLog.logValue(glossary.name);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.logCall();
        // The null checks cover a view that was never created.
        if (nameWebView != null)
            nameWebView.destroy();
        if (contentWebView != null)
            contentWebView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.logCall();
    }
}
