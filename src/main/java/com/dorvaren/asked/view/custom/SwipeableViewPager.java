package com.dorvaren.asked.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * AKViewPager whose swiping can be turned off. While off, it takes no touch events, so pages
 * change only through setCurrentItem.
 */
public class SwipeableViewPager extends AKViewPager {

    private boolean swiping = true;

    public SwipeableViewPager(Context context) {
        super(context);
    }

    public SwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwiping(boolean swiping) {
        this.swiping = swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swiping && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swiping && super.onTouchEvent(ev);
    }
}
