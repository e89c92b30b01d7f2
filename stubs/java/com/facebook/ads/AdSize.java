// Stand-in for Facebook Audience Network: the served SDK (audience-network-sdk 5.6.0) keeps its code in
// assets/audience_network.dex, which a JVM cannot load. This one loads nothing and reports no fill.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
