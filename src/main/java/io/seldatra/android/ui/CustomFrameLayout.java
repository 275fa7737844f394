/*
 * Row container that intercepts every touch, so its children never receive touch events and the
 * row's own handlers get them all.
 */
package io.seldatra.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * An answer row. It takes every touch itself, so a tap on the answer's web view still reaches the
 * row's click listener.
 */
public class CustomFrameLayout extends FrameLayout
{
    public CustomFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Returning true for every event also keeps a child web view from scrolling.
        return true;
    }
}
