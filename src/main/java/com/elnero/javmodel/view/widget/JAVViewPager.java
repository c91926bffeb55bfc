/*
 * Wraps ViewPager so that page swipes can be switched off by one flag that both touch entry points
 * consult.
 */
package com.elnero.javmodel.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, while a photo is zoomed.
 */
public class JAVViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public JAVViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    public boolean getPagingEnable() {
        return pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With the flag off this returns false before super runs, so the pager neither takes the
        // gesture from its child nor tracks it as a swipe.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
