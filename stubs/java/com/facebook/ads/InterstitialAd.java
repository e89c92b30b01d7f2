// Stand-in for Facebook Audience Network: the served SDK (audience-network-sdk 5.6.0) keeps its code in
// assets/audience_network.dex, which a JVM cannot load. This one loads nothing and reports no fill.
package com.facebook.ads;

import android.content.Context;

/** Never holds an ad: isAdLoaded stays false and show does nothing. */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        NoFill.report(this, placementId, adListener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
