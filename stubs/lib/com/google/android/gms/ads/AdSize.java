// Stand-in for the Google Mobile Ads SDK, which is not served here: a plain stand-in whose ads never fill.
package com.google.android.gms.ads;

/**
 * The banner sizes the app asks for. Nothing is ever drawn at them.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
