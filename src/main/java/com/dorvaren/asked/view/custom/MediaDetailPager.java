/*
 * A ViewPager whose page swiping can be switched off: while isZoomMode is true it never
 * intercepts, so children receive the whole gesture.
 */
package com.dorvaren.asked.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *
 * This Class represents ViewPager which can be disable movable interaction by isZoomMode value.
 *
 */
public class MediaDetailPager extends ViewPager {

    private boolean isZoomMode = false;

    public MediaDetailPager(Context context) {
        super(context);
    }

    public MediaDetailPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            // Only the intercept path checks the flag; a touch that no child consumes still
            // reaches the pager's onTouchEvent.
            if (!isZoomMode) {
                result = super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from ViewPager's own interception is logged and treated
            // as not intercepting.
            e.printStackTrace();
        }

        return result;
    }

    public boolean isZoomMode() {
        return isZoomMode;
    }

    public void setZoomMode(boolean isZoomMode) {
        this.isZoomMode = isZoomMode;
    }
}
