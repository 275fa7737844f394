/*
 * Shows one lesson's web content, records the reading time in a ProgressState saved through
 * ContentProviderQueries, and moves a scroll indicator down a track as the content scrolls.
 * onCreate loads the lesson's progress record, creating and saving one if none exists, and logs an
 * analytics view event. onResume starts a session timer and may schedule the highlight tip.
 * onPause adds the elapsed time, recomputes the percent from total time, and saves the record. The
 * web font size is kept in preferences and changed from the menu.
 */
package io.seldatra.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;

import io.seldatra.android.ContentProviderQueries;
import io.seldatra.android.DebugLog;
import io.seldatra.android.model.Resource;
import io.seldatra.android.state.ProgressState;
import io.seldatra.android.screens.HighlightTipDialogFragment;
import io.seldatra.android.ui.CustomWebView;
import io.seldatra.sociology.R;

/**
 * A fragment representing a single Lesson screen.
 */
public class LessonFragment extends BaseFragment {
    private Resource lesson;
    private CustomWebView contentWebView;
    /**
     * Keyed by lesson id; it is never null after onCreate and is written back on every onPause.
     */
    private ProgressState progress;
    private ImageView scrollIndicator;
    private View scrollContainer;
    /**
     * Set in onResume and read in onPause to measure one visible session in milliseconds.
     */
    private long sessionStartTime;

    public static LessonFragment newInstance(Resource lesson, int index, String title) {
        DebugLog.logFormat("lesson: %s", lesson);
        LessonFragment fragment = new LessonFragment();
        Bundle args = new Bundle();
        args.putParcelable("args_asset_1", lesson);
        args.putString("args_title", title);
        args.putInt("args_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logCall();
        final boolean hasViewedHighlightTip =
                preferences.getBoolean("key_prefs_highlight_tip", false);
        DebugLog.logFormat("hasViewedHighlightTip: %b", hasViewedHighlightTip);
        if (!hasViewedHighlightTip) {
            // The tip is scheduled 2000 ms after onResume and only while the preference flag is unset.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLog.logCall();
                    // The check runs two seconds after scheduling, when the fragment may already
                    // have been detached.
                    if (context != null && preferences != null && isAdded()) {
                        HighlightTipDialogFragment dialog = HighlightTipDialogFragment.newInstance();
                        dialog.setListener(() -> {
                            DebugLog.logCall();
                            // The flag is set only from the dialog's listener; until then, each onResume
                            // schedules the tip again.
                            preferences.edit().putBoolean("key_prefs_highlight_tip", true).apply();
                        });
                        // The context is cast to Activity to reach its framework fragment manager.
                        dialog.show(((Activity)context).getFragmentManager(), "HighlightTipDialog");
                    }
                }
            }, 2000);
        }
        // Each onResume starts a new session, and onPause adds the time since then, so the two must be
        // paired.
        sessionStartTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logCall();
        lesson = (Resource) primaryAsset;
        // Try to load the current progress record (database), using the lesson id as the key...
        progress = ContentProviderQueries.queryLessonState(context, lesson.id);
        DebugLog.logFormat("State: %s", progress);
        if (progress == null) {
            // There isn't a progress record for this lesson:
            progress = new ProgressState();
            progress.lessonId = lesson.id;
            // A new record is saved at once, so a stored row exists from the first time the lesson
            // is opened.
            ContentProviderQueries.saveState(context, progress);
        }
        Bundle bundle = new Bundle();
        bundle.putString("item_name", lesson.name);
        // Logs the view-lesson event with the lesson name as item_name, once for each onCreate.
        analytics.logEvent(getString(R.string.analytics_event_view_lesson), bundle);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DebugLog.logCall();
        // The lesson menu, with the font size actions, is inflated before the base class adds its
        // items.
        inflater.inflate(R.menu.menu_lesson, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logCall();
        rootView = inflater.inflate(R.layout.fragment_lesson, container, false);
        scrollContainer = rootView.findViewById(R.id.scroll_container);
        scrollIndicator = rootView.findViewById(R.id.scroll_indicator);
        contentWebView = rootView.findViewById(R.id.web_content);
        // The default is 16 on first use; setFontSize then stores whatever size is applied.
        int fontSize = preferences.getInt("key_web_font_size", 16);
        setFontSize(fontSize);
        contentWebView.setScrollListener(new CustomWebView.ScrollListener() {
            @Override
            public void onScrollChanged(int x, int scrollY, int oldX, int oldScrollY) {
                DebugLog.logFormat("scrollY: %d", scrollY);
                // Scrollable height is the content height minus the visible height. With a max
                // scroll of 3000, a height of 1000 and scrollY 500, this gives 25 percent; with a
                // track of 800 and an indicator of 40, the unit is 7.6 and the indicator sits at y
                // 190.
                float scrollableHeight =
                        contentWebView.getMaxVerticalScroll() - contentWebView.getMeasuredHeight();
                float scrollPercent = (scrollY / scrollableHeight) * 100;
                float scrollUnit = ((float) scrollContainer.getMeasuredHeight() - scrollIndicator.getMeasuredHeight()) / 100.0f;
                float yPos = scrollUnit * scrollPercent;
                DebugLog.logFormat("scrollPercent: %s", scrollPercent);
                scrollIndicator.setY(yPos);
            }
        });
        contentWebView.loadContent(lesson.url, lesson.id);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.logCall();
        if (contentWebView != null)
            contentWebView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The font actions are consumed here, and other items go to the base class.
        switch (item.getItemId()) {
            case R.id.action_font_increase:
                increaseFontSize();
                return true;
            case R.id.action_font_decrease:
                decreaseFontSize();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.logCall();
        // Time adds up across sessions, and the percent is derived from that total, not from how
        // far the user scrolled.
        progress.timeSpent += System.currentTimeMillis() - sessionStartTime;
        progress.percent = getProgressPercent();
        ContentProviderQueries.saveState(context, progress);
    }

    private void increaseFontSize() {
        DebugLog.logCall();
        WebSettings webSettings = contentWebView.getSettings();
        // The step is one point from the web view's current default size, and each change is saved
        // through setFontSize.
        setFontSize(webSettings.getDefaultFontSize() + 1);
    }

    private void decreaseFontSize() {
        DebugLog.logCall();
        WebSettings webSettings = contentWebView.getSettings();
        setFontSize(webSettings.getDefaultFontSize() - 1);
    }

    private void setFontSize(int fontSize) {
        DebugLog.logValue(fontSize);
        WebSettings webSettings = contentWebView.getSettings();
        webSettings.setDefaultFontSize(fontSize);
        // The size is saved so the next onCreateView restores it.
        preferences.edit().putInt("key_web_font_size", fontSize).apply();
    }

    public float getProgressPercent() {
        // 50000 ms of reading counts as complete: 20000 ms gives 40, and 75000 ms gives 150, which
        // is capped to 100.
        float total = ((float) progress.timeSpent / 50000.0f) * 100;
        if (total > 100.0)
            total = 100.0f;
        DebugLog.logFormat("total: %s", total);
        return total;
    }
}
