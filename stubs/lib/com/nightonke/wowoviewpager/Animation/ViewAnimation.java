// Stand-in for WoWoViewPager's ViewAnimation (com.nightonke), which is not served here: a small
// replacement written for this project.
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

import java.util.ArrayList;

/**
 * The animations of one view, one entry per page. The entry for page p runs while the pager
 * moves from page p toward page p + 1.
 */
public class ViewAnimation {
    private final View view;
    private final ArrayList<PageAnimation> animations = new ArrayList<>();

    public ViewAnimation(View view) {
        this.view = view;
    }

    public void add(PageAnimation animation) {
        animations.add(animation);
    }

    /**
     * Applies every entry of the given page at the given offset (0 to 1).
     */
    public void play(int page, float offset) {
        for (PageAnimation animation : animations) {
            if (animation.page == page) {
                animation.play(view, offset);
            }
        }
    }
}
