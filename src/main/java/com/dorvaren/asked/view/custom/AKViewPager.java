/*
 * A ViewPager that shares horizontal drags with nested RecyclerViews and with its parent by
 * toggling the parent's permission to intercept. onInterceptTouchEvent records the down point in
 * the detector fields and feeds every event to onTouchEvent. onTouchEvent repeats the same move
 * rule on those stored coordinates, so both methods share that state. On the first and last page
 * the parent may take over; on middle pages the dominant drag direction decides.
 */
package com.dorvaren.asked.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 *
 * This Class represents ViewPager which interact with RecyclerView
 *
 */
public class AKViewPager extends ViewPager {

    private float prevPosX = 0;
    private float yDetector = 0;
    private float xDetector = 0;

    public AKViewPager(Context context) {
        super(context);
    }

    public AKViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Treating any RecyclerView as unable to scroll stops ViewPager from deferring a
        // horizontal drag to it, so the pager pages even over horizontal lists.
        if (v instanceof RecyclerView) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Passing every event to onTouchEvent here keeps the pager's own drag tracking in step
        // even while children still receive the events.
        onTouchEvent(ev);

        switch( ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                prevPosX = ev.getX();
                xDetector = ev.getX();
                yDetector = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                // A release more than 10 px from the down point is intercepted, so the child sees
                // no tap. For example, down at x=100 and up at x=85 gives 15 and returns true.
                if(Math.abs(prevPosX - ev.getX()) > 10){
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(getCurrentItem() == getAdapter().getCount() - 1) {
                    // 마지막 페이지
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if(getCurrentItem() == 0) {
                    // 처음 페이지
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // Mostly vertical travel since the down point, e.g. dy=40 against dx=15, hands
                    // the gesture to the parent; otherwise the pager keeps it.
                    if (Math.abs(yDetector - ev.getY()) >= Math.abs(xDetector - ev.getX())) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch( ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if(getCurrentItem() == getAdapter().getCount() - 1){
                    // 마지막 페이지
                    getParent().requestDisallowInterceptTouchEvent(false);
                }else if(getCurrentItem() == 0){
                    // 처음 페이지
                    getParent().requestDisallowInterceptTouchEvent(false);
                }else{
                    if(Math.abs(yDetector - ev.getY()) >= Math.abs(xDetector - ev.getX())){
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onTouchEvent(ev);
    }

}
