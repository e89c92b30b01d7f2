// Stand-in for the Google Mobile Ads SDK (pre-20 API): loads nothing, reports no fill.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;

/** Never holds an ad: isLoaded stays false and show does nothing. */
public final class PublisherInterstitialAd {
    public PublisherInterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void loadAd(PublisherAdRequest publisherAdRequest) {
        Log.i("Ads", "No fill for the publisher interstitial");
    }

    public void show() {
    }
}
