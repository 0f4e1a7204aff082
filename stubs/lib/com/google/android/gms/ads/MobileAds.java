// Stand-in for the Google Mobile Ads SDK, which is not served here: a plain stand-in whose ads never fill.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /** Nothing to start. */
    public static void initialize(Context context, String applicationId) {
    }
}
