/*
 * Base RelativeLayout for custom layouts. It gives subclasses a typed child lookup by id and a
 * dp-to-pixel conversion that hands off to Util with this view's context.
 */
package com.dorvaren.asked.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvaren.asked.common.util.Util;

public class AKLayout extends RelativeLayout{

    public AKLayout(Context context) {
        super(context);
    }

    public AKLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AKLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds the child with the given id and casts it unchecked to the caller's type; a wrong type
     * fails with ClassCastException where the result is assigned.
     */
    protected <V extends View> V setView (V view, int id) {
        return (V) findViewById(id);
    }

    protected int dpToPx(int dp) {
        return Util.dpToPx(getContext(), dp);
    }

    protected int dpToPx(float dp) {
        return Util.dpToPx(getContext(), dp);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
