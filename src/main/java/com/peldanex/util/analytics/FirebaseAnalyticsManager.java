/*
 * Wraps a single FirebaseAnalytics instance, bound to the application context, behind a lazily
 * created singleton, and routes screen names, events and user properties into it. The public set*
 * methods drop calls whose event type or screen name is empty and forward to logFirebaseEvent or
 * logFirebaseScreen. Those build the parameter Bundle and do nothing when the Firebase handle is
 * null. sendAnalyticsOnAppLaunch refreshes the shared network-type constant before writing user
 * properties, so the NETWORK property reads the current value.
 */
package com.peldanex.util.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.peldanex.application.BaseApplication;
import com.peldanex.util.Utils;
import com.peldanex.util.constants.Constants;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Class for Google Analytics Tracking.
 */
public class FirebaseAnalyticsManager {

    /**
     * Volatile so a thread that sees a non-null reference in the unsynchronized first check also
     * sees a fully constructed instance.
     */
    private static volatile FirebaseAnalyticsManager mGAManager;
    private Context mContext;
    private FirebaseAnalytics mFirebase;

    /**
     * Private, so getInstance is the only way an instance is created.
     */
    private FirebaseAnalyticsManager() {
        mContext = BaseApplication.getInstance();
        mFirebase = FirebaseAnalytics.getInstance(mContext);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static FirebaseAnalyticsManager getInstance() {
        if (mGAManager == null) {
            synchronized (FirebaseAnalyticsManager.class) {
                if (mGAManager == null) {
                    mGAManager = new FirebaseAnalyticsManager();
                }
            }
        }
        return mGAManager;
    }


    private void logFirebaseScreen(@NonNull final Activity activity, @NonNull final String screenName) {
        if (mFirebase != null)
            mFirebase.setCurrentScreen(activity, screenName, null /* class override */);
    }

    /**
     * eventLabel is stored under the key event_action and eventCategory under event_label; a null
     * category is stored as a null value, not left out.
     */
    public void logFirebaseEvent(@NonNull final String eventType, @NonNull final String eventLabel, final String eventCategory) {
        if (mFirebase != null) {
            Bundle params = new Bundle();
            params.putString("event_action", eventLabel);
            params.putString("event_label", eventCategory);
            mFirebase.logEvent(eventType, params);
        }
    }

    public void logFirebaseUserProperties(@NonNull final String ram, @NonNull final String min_app_purchased_already, @NonNull final String versionCode) {
        if (mFirebase != null) {
            // Reads the shared constant that sendAnalyticsOnAppLaunch sets just before calling
            // here; called on its own, it sends whatever value was last stored.
            mFirebase.setUserProperty("NETWORK", Constants.CURRENT_NETWORK_TYPE);
            mFirebase.setUserProperty("RAM", ram);
            mFirebase.setUserProperty("USERTYPE", min_app_purchased_already);
            mFirebase.setUserProperty("UTM_SOURCE", Utils.getUtmSource());
            mFirebase.setUserProperty("VERSION_CODE", versionCode);
        }
    }

    public void sendAnalyticsOnAppLaunch() {
        // Must run before logFirebaseUserProperties, which reads this constant for the NETWORK
        // property.
        Constants.CURRENT_NETWORK_TYPE = Utils.getNetworkType();
        logFirebaseUserProperties(Utils.getDeviceMemory(), "Free", String.valueOf(Utils.getVersionCode(BaseApplication.getInstance())));
    }

    public void setAnalyticsEvent(@NonNull final String eventType, @NonNull final String eventLabel) {
        // Passes a null category, so the event carries event_action plus a null event_label.
        setAnalyticsEvent(eventType, eventLabel, null);
    }


    public void setFirebaseAnalyticsEvent(@NonNull final String eventType, @NonNull final String eventCategory) {
        setFirebaseAnalyticsEvent(eventType, eventCategory, null);
    }

    /**
     * An empty screen name sends nothing; a non-empty one is passed on with the activity to
     * setCurrentScreen.
     */
    public void setFirebaseAnalyticsScreenName(@NonNull final Activity activity, @NonNull final String screenName) {
        if (!TextUtils.isEmpty(screenName))
            logFirebaseScreen(activity, screenName);
    }

    /*
     * Sending Purchase Event from app.
     * Only eventType, valueEventLabel and eventCategory are logged.
     */
    public void setPurchaseSuccessEvent(@NonNull final String eventType, @NonNull final String valueEventLabel, @NonNull final String eventCategory, @NonNull final String orderID, @NonNull final String currencyType) {
        // Only eventType is checked for emptiness; the other strings are passed on as given.
        if (!TextUtils.isEmpty(eventType)) {
            logFirebaseEvent(eventType, valueEventLabel, eventCategory);
        }
    }

    /*
     * Sending Simple Track Event from app.
     * eventType -> event type to be send
     * eventValue -> Simple Track Event value
     */
    public void setAnalyticsEvent(@NonNull final String eventType, @NonNull final String eventValue, final String eventCategory) {


        if (!TextUtils.isEmpty(eventType)) {

            logFirebaseEvent(eventType, eventValue, eventCategory);

        }

    }

    /**
     * Here eventCategory is passed in the label slot and so lands under event_action, while
     * eventValue lands under event_label.
     */
    public void setFirebaseAnalyticsEvent(@NonNull final String eventType, @NonNull final String eventCategory, final String eventValue) {
        if (!TextUtils.isEmpty(eventType))
            logFirebaseEvent(eventType, eventCategory, eventValue);

    }

    /*
     * Sending Simple Track Event from app.
     * eventType -> event type to be send
     */
    public void logFirebaseEvent(@NonNull final String eventType, @NonNull final String eventLabel) {
        // Unlike the three-argument overload, this Bundle holds only event_action.
        if (mFirebase != null) {
            Bundle params = new Bundle();
            params.putString("event_action", eventLabel);
            mFirebase.logEvent(eventType, params);
        }
    }
}
