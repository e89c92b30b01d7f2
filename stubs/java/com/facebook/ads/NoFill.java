// Stand-in for Facebook Audience Network: the served SDK (audience-network-sdk 5.6.0) keeps its code in
// assets/audience_network.dex, which a JVM cannot load. This one loads nothing and reports no fill.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Logs what was asked for and answers the listener with no fill on the main thread. */
final class NoFill {
    private NoFill() {
    }

    static void report(final Ad ad, String placementId, final AdListener listener) {
        Log.i("FBAudienceNetwork", "No fill for placement " + placementId);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(ad, AdError.NO_FILL);
                }
            });
        }
    }
}
