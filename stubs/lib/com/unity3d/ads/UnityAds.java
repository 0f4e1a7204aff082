// Stand-in for the Unity Ads SDK, which is not served here: a plain stand-in whose ads are never ready.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {

    public enum FinishState {
        SKIPPED,
        COMPLETED
    }

    /** No error is ever reported. */
    public enum UnityAdsError {
    }

    private UnityAds() {
    }

    /** The listener is never called. */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
    }

    public static boolean isReady() {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}
