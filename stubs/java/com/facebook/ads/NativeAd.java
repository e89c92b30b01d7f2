// Stand-in for Facebook Audience Network: the served SDK (audience-network-sdk 5.6.0) keeps its code in
// assets/audience_network.dex, which a JVM cannot load. This one loads nothing and reports no fill.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {
    private final String placementId;
    private NativeAdListener adListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(MediaCacheFlag mediaCacheFlag) {
        NoFill.report(this, placementId, adListener);
    }
}
