// Stand-in for the Google Mobile Ads SDK, which is not served here: a plain stand-in whose ads never fill.
package com.google.android.gms.ads;

/**
 * An empty ad request.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
