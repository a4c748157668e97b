package com.mivitra.lib.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping between pages can be turned off; pages then change only through
 * setCurrentItem.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    private boolean allowSwipe = true;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowSwipe(boolean allowSwipe) {
        this.allowSwipe = allowSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowSwipe && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allowSwipe && super.onTouchEvent(ev);
    }
}
