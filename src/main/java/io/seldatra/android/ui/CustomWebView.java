/*
 * WebView with two extras. A scroll hook forwards every scroll change to one listener. loadContent
 * installs a lesson bridge, through which the page's script reads and saves highlights via the
 * content provider and asks for a figure dialog. Bridge calls arrive off the main thread, so the
 * database work runs there and only the dialog is posted to the view's thread.
 */
package io.seldatra.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import io.seldatra.android.ContentProviderQueries;
import io.seldatra.android.DebugLog;
import io.seldatra.android.model.Figure;
import io.seldatra.android.screens.FigureDialogFragment;
import io.seldatra.android.state.ProgressRecord;

/**
 * The web view for lessons, questions, flashcards and glossary terms. It reports scrolling, and a
 * lesson loaded through loadContent talks to its page's script (study/lesson.js) through the
 * "Lesson" object: the page reads and saves its highlights and opens figures.
 */
public class CustomWebView extends WebView
{
    public interface ScrollListener
    {
        void onScrollChanged(int x, int scrollY, int oldX, int oldScrollY);
    }

    /**
     * Holds at most one listener: setting another replaces it, and null stops the forwarding.
     */
    private ScrollListener scrollListener;

    public CustomWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener)
    {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int scrollY, int oldX, int oldScrollY)
    {
        super.onScrollChanged(x, scrollY, oldX, oldScrollY);
        if (scrollListener != null)
            scrollListener.onScrollChanged(x, scrollY, oldX, oldScrollY);
    }

    /**
     * Height of the whole page in pixels.
     */
    public int getMaxVerticalScroll()
    {
        return computeVerticalScrollRange();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void loadContent(String url, long lessonId)
    {
        DebugLog.logFormat("url: %s, lessonId: %d", url, lessonId);
        // JavaScript must be on for the page script to run and reach the bridge.
        getSettings().setJavaScriptEnabled(true);
        // Added before loadUrl because an injected object only appears to the page on its next
        // load. A later call replaces the bridge under the same name with the new lesson id.
        addJavascriptInterface(new LessonBridge(lessonId), "Lesson");
        loadUrl(url);
    }

    /**
     * Called by the page's script, off the main thread.
     */
    public class LessonBridge
    {
        private final long lessonId;

        LessonBridge(long lessonId)
        {
            this.lessonId = lessonId;
        }

        /**
         * The saved highlights of this lesson, or null when there are none.
         */
        @JavascriptInterface
        public String getHighlightState()
        {
            ProgressRecord record = ContentProviderQueries.queryHighlightState(getContext(), lessonId);
            return record != null ? record.state : null;
        }

        @JavascriptInterface
        public void saveHighlightState(String state)
        {
            ProgressRecord record = new ProgressRecord();
            record.lessonId = lessonId;
            record.state = state;
            // The lesson id comes from the bridge, not the page, so through this bridge the script
            // writes only this lesson's row.
            ContentProviderQueries.saveState(getContext(), record);
        }

        /**
         * Shows the figure named by key; a key with no figure shows nothing.
         */
        @JavascriptInterface
        public void openFigure(String key)
        {
            final Figure figure = ContentProviderQueries.queryByKey(getContext(), key);
            DebugLog.logFormat("key: %s, figure: %s", key, figure);
            if (figure != null) {
                // A dialog must be shown on the main thread, hence post. The cast requires the
                // view's context to be an Activity.
                post(() -> FigureDialogFragment.newInstance(figure)
                        .show(((Activity) getContext()).getFragmentManager(), "FigureDialog"));
            }
        }
    }
}
