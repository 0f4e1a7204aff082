// Stand-in for aakira expandable-layout's ExpandableLinearLayout, which is not served here: a
// small replacement written for this project.
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that opens to its full content height or closes to zero. It starts
 * closed. The open fraction scales the measured height, so content added later is picked up on
 * the next layout pass.
 */
public class ExpandableLinearLayout extends LinearLayout {
    private static final long DURATION = 300;

    private boolean expanded;
    private float fraction;
    private TimeInterpolator interpolator = new LinearInterpolator();
    private ExpandableLayoutListenerAdapter listener;
    private ValueAnimator animator;

    public ExpandableLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Heights are measured on every layout pass here, so recycled rows need nothing extra.
     */
    public void setInRecyclerView(boolean inRecyclerView) {
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setListener(ExpandableLayoutListenerAdapter listener) {
        this.listener = listener;
    }

    /** The state last asked for, even while the animation towards it still runs. */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Opens or closes at once, without animation and without calling the listener.
     */
    public void setExpanded(boolean expanded) {
        cancelAnimation();
        this.expanded = expanded;
        fraction = expanded ? 1f : 0f;
        requestLayout();
    }

    /** Measures the content again after rows were added or removed. */
    public void initLayout() {
        requestLayout();
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void expand() {
        if (!expanded) {
            expanded = true;
            if (listener != null) {
                listener.onPreOpen();
            }
            animateTo(1f);
        }
    }

    private void collapse() {
        if (expanded) {
            expanded = false;
            if (listener != null) {
                listener.onPreClose();
            }
            animateTo(0f);
        }
    }

    private void animateTo(float target) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(DURATION);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (fraction < 1f) {
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * fraction));
        }
    }
}
