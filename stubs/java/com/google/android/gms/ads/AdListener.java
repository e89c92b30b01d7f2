// Stand-in for the Google Mobile Ads SDK (pre-20 API): loads nothing, reports no fill.
package com.google.android.gms.ads;

/** Ad event callbacks; every method does nothing unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
