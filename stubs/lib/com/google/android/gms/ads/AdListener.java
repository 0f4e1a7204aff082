// Stand-in for the Google Mobile Ads SDK, which is not served here: a plain stand-in whose ads never fill.
package com.google.android.gms.ads;

/**
 * Receives the outcome of {@link AdView#loadAd(AdRequest)}. Here only onAdFailedToLoad is ever called.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
