// Stand-in for WoWoViewPager (com.nightonke), which is not served here: a small replacement
// written for this project. A ViewPager that plays the registered view animations as it scrolls.
package com.nightonke.wowoviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.nightonke.wowoviewpager.Animation.ViewAnimation;

import java.util.ArrayList;

/**
 * Every scroll step hands the current page and offset to each registered ViewAnimation.
 */
public class WoWoViewPager extends ViewPager {
    private final ArrayList<ViewAnimation> animations = new ArrayList<>();

    public WoWoViewPager(Context context) {
        super(context);
    }

    public WoWoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registers the animation and applies it at once for the page now shown.
     */
    public void addAnimation(ViewAnimation animation) {
        animations.add(animation);
        animation.play(getCurrentItem(), 0f);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        for (ViewAnimation animation : animations) {
            animation.play(position, offset);
        }
    }
}
