package com.dorvaren.asked.common.listener;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * TextView 의 compound drawable 터치를 클릭으로 받는 터치 리스너.
 * A press that starts and ends on the drawable calls onDrawableClick; other touches go on to the
 * view as usual.
 */
public abstract class DrawableClickListener implements View.OnTouchListener {

    /** Index into TextView.getCompoundDrawables(): left, top, right, bottom. */
    private static final int DRAWABLE_RIGHT = 2;

    private final TextView view;
    private final int drawableIndex;
    private boolean isPressedOnDrawable = false;

    protected DrawableClickListener(TextView view, int drawableIndex) {
        this.view = view;
        this.drawableIndex = drawableIndex;
    }

    /**
     * @return true when the tap was handled and the touch is consumed
     */
    public abstract boolean onDrawableClick();

    /** Whether (x, y) in view coordinates falls on the drawable. */
    protected abstract boolean isOnDrawable(TextView view, Drawable drawable, float x, float y);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable drawable = view.getCompoundDrawables()[drawableIndex];
        boolean isOnDrawable = drawable != null && isOnDrawable(view, drawable, event.getX(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming the down is what makes the matching up arrive here.
                isPressedOnDrawable = isOnDrawable;
                return isOnDrawable;
            case MotionEvent.ACTION_UP:
                boolean wasPressed = isPressedOnDrawable;
                isPressedOnDrawable = false;
                return wasPressed && isOnDrawable && onDrawableClick();
            case MotionEvent.ACTION_CANCEL:
                isPressedOnDrawable = false;
                return false;
            default:
                return isPressedOnDrawable;
        }
    }

    /**
     * 오른쪽 drawable 터치를 받는 리스너
     */
    public static abstract class RightDrawableClickListener extends DrawableClickListener {

        public RightDrawableClickListener(TextView view) {
            super(view, DRAWABLE_RIGHT);
        }

        @Override
        protected boolean isOnDrawable(TextView view, Drawable drawable, float x, float y) {
            // The drawable sits inside the right padding, level with the text; the hit area is
            // its whole column from the drawable's left edge to the view's right edge.
            int drawableLeft = view.getWidth() - view.getPaddingRight() - drawable.getBounds().width();
            return x >= drawableLeft && x <= view.getWidth() && y >= 0 && y <= view.getHeight();
        }
    }
}
