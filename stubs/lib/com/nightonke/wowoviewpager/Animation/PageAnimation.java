// Part of the stand-in for WoWoViewPager (com.nightonke), which is not served here: a small
// replacement written for this project. Common base of the per-page animations.
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

/**
 * One animation step, bound to the page during whose swipe it runs.
 */
public abstract class PageAnimation {
    final int page;

    PageAnimation(int page) {
        this.page = page;
    }

    /**
     * Sets the view to the state at the given offset, where 0 is the from-value and 1 the
     * to-value.
     */
    abstract void play(View view, float offset);
}
