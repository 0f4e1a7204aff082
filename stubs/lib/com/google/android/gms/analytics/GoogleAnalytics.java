// Stand-in for Google Analytics, which is not served here: a plain stand-in that records nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** A tracker that sends nothing; the configuration resource is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
