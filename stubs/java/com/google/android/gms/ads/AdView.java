// Stand-in for the Google Mobile Ads SDK (pre-20 API): loads nothing, reports no fill.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
        requestAd();
    }
}
