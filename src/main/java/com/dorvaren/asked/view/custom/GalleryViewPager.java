/*
 * A ViewPager that keeps drags inside itself, except an outward drag from the first or last page,
 * which the parent may intercept. Once a gesture starts inward, the slide flags lock it to the
 * pager until ACTION_UP clears them. On middle pages ACTION_MOVE changes nothing, so the parent
 * stays blocked from ACTION_DOWN on; onTouchEvent consumes every event.
 */
package com.dorvaren.asked.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * This Class represents Gallery ViewPager which defeat adjacent window moving
 */
public class GalleryViewPager extends ViewPager {

    private float lastX;
    private boolean slidingRight;
    private boolean slidingLeft;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // On page 0, x falling means dragging toward page 1, so the pager keeps the drag.
                // For example, lastX=200 and x=180 sets slidingRight, and later moves stay with
                // the pager even if the finger turns back.
                if (getCurrentItem() == 0) {
                    if (lastX > ev.getX() || slidingRight) {
                        slidingRight = true;
                        lastX = ev.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else if(getCurrentItem() == getAdapter().getCount()-1) {
                    // Mirror case for the last page: x rising means dragging back toward the
                    // previous page.
                    if (lastX < ev.getX() || slidingLeft) {
                        slidingLeft = true;
                        lastX = ev.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                lastX = ev.getX();
                slidingLeft = slidingRight = false;
                break;

        }

        super.onTouchEvent(ev);
        return true;
    }
}
