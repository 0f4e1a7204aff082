// Stand-in for WoWoViewPager's WoWoBackgroundColorAnimation (com.nightonke), which is not served
// here: a small replacement written for this project.
package com.nightonke.wowoviewpager.Animation;

import android.graphics.Color;
import android.view.View;

import com.nightonke.wowoviewpager.Enum.Chameleon;

/**
 * Blends the view's background colour from one colour to another across a page swipe.
 */
public class WoWoBackgroundColorAnimation extends PageAnimation {
    private final int from;
    private final int to;
    private final Chameleon chameleon;

    private WoWoBackgroundColorAnimation(int page, int from, int to, Chameleon chameleon) {
        super(page);
        this.from = from;
        this.to = to;
        this.chameleon = chameleon;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    void play(View view, float offset) {
        view.setBackgroundColor(chameleon.blend(from, to, offset));
    }

    public static class Builder {
        private int page;
        private int from = Color.TRANSPARENT;
        private int to = Color.TRANSPARENT;
        private Chameleon chameleon = Chameleon.RGB;

        public Builder page(int page) {
            this.page = page;
            return this;
        }

        /** Colour as "#RRGGBB" or "#AARRGGBB". */
        public Builder from(String color) {
            this.from = Color.parseColor(color);
            return this;
        }

        /** Colour as "#RRGGBB" or "#AARRGGBB". */
        public Builder to(String color) {
            this.to = Color.parseColor(color);
            return this;
        }

        public Builder chameleon(Chameleon chameleon) {
            this.chameleon = chameleon;
            return this;
        }

        public WoWoBackgroundColorAnimation build() {
            return new WoWoBackgroundColorAnimation(page, from, to, chameleon);
        }
    }
}
