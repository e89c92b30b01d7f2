/*
 * Build with with(context), set the listener through onUpdateNeeded, then call check(). check
 * reads the values the FirebaseRemoteConfig singleton already holds; it fetches nothing, and it
 * calls the listener at most once.
 */
package com.peldanex.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.peldanex.util.constants.Constants;

/**
 * Asks for an update when remote config sets "force_update" and names a current version other than
 * this one.
 */
public class ForceUpdateChecker {

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl, String title, String message);
    }

    private final Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    private ForceUpdateChecker(Context context) {
        this.context = context;
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener listener) {
        onUpdateNeededListener = listener;
        return this;
    }

    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        String currentVersion = remoteConfig.getString("force_update_current_version");
        // Every condition must hold. The comparison is exact string inequality with
        // Constants.APP_VERSION, so "2.1" against "2.1.0", or a lower remote version, also counts
        // as different. With no listener set nothing happens.
        if (remoteConfig.getBoolean("force_update") && !TextUtils.isEmpty(currentVersion)
                && !currentVersion.equals(Constants.APP_VERSION) && onUpdateNeededListener != null) {
            // Keys that are not set come back from getString as empty strings and are passed on as
            // they are.
            onUpdateNeededListener.onUpdateNeeded(remoteConfig.getString("force_update_store_url"),
                    remoteConfig.getString("force_update_title"), remoteConfig.getString("force_update_message"));
        }
    }
}
