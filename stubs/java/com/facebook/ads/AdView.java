// Stand-in for Facebook Audience Network: the served SDK (audience-network-sdk 5.6.0) keeps its code in
// assets/audience_network.dex, which a JVM cannot load. This one loads nothing and reports no fill.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        NoFill.report(this, placementId, adListener);
    }
}
