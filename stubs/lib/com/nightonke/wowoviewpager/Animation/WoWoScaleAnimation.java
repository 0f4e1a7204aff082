// Stand-in for WoWoViewPager's WoWoScaleAnimation (com.nightonke), which is not served here: a
// small replacement written for this project.
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

/**
 * Moves the view's x and y scale together from one value to another across a page swipe.
 */
public class WoWoScaleAnimation extends PageAnimation {
    private final float from;
    private final float to;

    private WoWoScaleAnimation(int page, float from, float to) {
        super(page);
        this.from = from;
        this.to = to;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    void play(View view, float offset) {
        float scale = from + (to - from) * offset;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public static class Builder {
        private int page;
        private double from = 1;
        private double to = 1;

        public Builder page(int page) {
            this.page = page;
            return this;
        }

        public Builder fromXY(double from) {
            this.from = from;
            return this;
        }

        public Builder toXY(double to) {
            this.to = to;
            return this;
        }

        public WoWoScaleAnimation build() {
            return new WoWoScaleAnimation(page, (float) from, (float) to);
        }
    }
}
