// Stand-in for Google's consent library (com.google.ads.consent): there is no consent server here, so
// an update always fails and the user's location stays unknown (ads are then asked as non-personalized).
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onFailedToUpdateConsentInfo("No consent server is reachable.");
    }

    /** The location is never learnt, so it is always unknown. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
