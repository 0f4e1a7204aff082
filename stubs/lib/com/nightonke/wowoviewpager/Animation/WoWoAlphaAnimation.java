// Stand-in for WoWoViewPager's WoWoAlphaAnimation (com.nightonke), which is not served here: a
// small replacement written for this project.
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

/**
 * Moves the view's alpha from one value to another across a page swipe.
 */
public class WoWoAlphaAnimation extends PageAnimation {
    private final float from;
    private final float to;

    private WoWoAlphaAnimation(int page, float from, float to) {
        super(page);
        this.from = from;
        this.to = to;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    void play(View view, float offset) {
        view.setAlpha(from + (to - from) * offset);
    }

    public static class Builder {
        private int page;
        private double from = 1;
        private double to = 1;

        public Builder page(int page) {
            this.page = page;
            return this;
        }

        public Builder from(double from) {
            this.from = from;
            return this;
        }

        public Builder to(double to) {
            this.to = to;
            return this;
        }

        public WoWoAlphaAnimation build() {
            return new WoWoAlphaAnimation(page, (float) from, (float) to);
        }
    }
}
