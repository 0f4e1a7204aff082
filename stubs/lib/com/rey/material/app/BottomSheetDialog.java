// Stand-in for rey5137 material's BottomSheetDialog, which is not served here: a small
// replacement written for this project.
package com.rey.material.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog whose content spans the screen width at the bottom and slides up on show and down on
 * dismiss. A tap outside dismisses it.
 */
public class BottomSheetDialog extends Dialog {
    private int inDuration = 300;
    private int outDuration = 300;
    private View contentView;
    private boolean dismissing;

    public BottomSheetDialog(Context context, int style) {
        super(context, style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    public BottomSheetDialog inDuration(int duration) {
        inDuration = duration;
        return this;
    }

    public BottomSheetDialog outDuration(int duration) {
        outDuration = duration;
        return this;
    }

    public BottomSheetDialog contentView(View view) {
        contentView = view;
        setContentView(view);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        return this;
    }

    @Override
    public void show() {
        super.show();
        dismissing = false;
        if (contentView != null) {
            // Held below the screen until the first frame, when its height is known.
            contentView.setTranslationY(getContext().getResources().getDisplayMetrics().heightPixels);
            slide(1f, 0f, inDuration).start();
        }
    }

    /**
     * Slides the content down, then closes.
     */
    @Override
    public void dismiss() {
        if (contentView == null || !isShowing()) {
            super.dismiss();
            return;
        }
        if (dismissing) {
            return;
        }
        dismissing = true;
        ValueAnimator out = slide(0f, 1f, outDuration);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismissImmediately();
            }
        });
        out.start();
    }

    /** Closes without the slide. */
    public void dismissImmediately() {
        dismissing = false;
        super.dismiss();
    }

    /**
     * Moves the content between its place (0) and its own height below it (1).
     */
    private ValueAnimator slide(float from, float to, int duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = contentView.getHeight();
                if (height == 0) {
                    height = getContext().getResources().getDisplayMetrics().heightPixels;
                }
                contentView.setTranslationY((Float) animation.getAnimatedValue() * height);
            }
        });
        return animator;
    }
}
