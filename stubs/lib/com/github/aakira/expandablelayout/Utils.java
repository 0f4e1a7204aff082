// Stand-in for aakira expandable-layout's Utils, which is not served here: a small replacement
// written for this project.
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.LinearInterpolator;

public class Utils {
    public static final int FAST_OUT_SLOW_IN_INTERPOLATOR = 7;
    public static final int LINEAR_INTERPOLATOR = 8;

    /**
     * The interpolator for one of the constants above. Any other number gives a linear one.
     */
    public static TimeInterpolator createInterpolator(int type) {
        if (type == FAST_OUT_SLOW_IN_INTERPOLATOR) {
            return new FastOutSlowInInterpolator();
        }
        return new LinearInterpolator();
    }
}
