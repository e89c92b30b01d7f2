// Stand-in for the Google Mobile Ads SDK (pre-20 API): loads nothing, reports no fill.
package com.google.android.gms.ads;

public class AdSize {
    /** A banner as wide as the screen; -1/-2 are the SDK's full-width/auto-height markers. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
