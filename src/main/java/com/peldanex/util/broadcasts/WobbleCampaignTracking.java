/*
 * Receives the install referrer broadcast and lets the parent receiver handle it first. It then
 * splits the referrer on '&', extracts the utm_source value and stores it in preferences, falling
 * back to Organic when the value is empty. The raw referrer is stored as well.
 */
package com.peldanex.util.broadcasts;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.peldanex.managers.DeviceResourceManager;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class WobbleCampaignTracking extends CampaignTrackingReceiver {


    public static final String KEY_UTM_SOURCE = "utm_source";

    /**
     * Returns the text after the first '=', up to any next '=', in the first segment that contains
     * key anywhere; for example, utm_source=abc gives abc. A matching segment with no '=' throws,
     * and the catch in onReceive swallows it.
     */
    private String getData(String key, String[] separated) {
        for (String a : separated) {
            if (a.contains(key)) {
                String source[] = a.split("=", -1);
                return source[1];
            }
        }

        return "";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        try {
            if (intent != null) {
                String referrerString = intent.getStringExtra("referrer");
                if (referrerString != null && !referrerString.equals("")) {
                    String[] separated = referrerString.split("&");
                    String utmSourceValue = getData(KEY_UTM_SOURCE, separated);
                    DeviceResourceManager.writeToPreferences(context, "PREFF_UTM_SOURCE", TextUtils.isEmpty(utmSourceValue) ? "Organic" : utmSourceValue);
                    DeviceResourceManager.writeToPreferences(context, "referral", referrerString);
                }
            }
        } catch (Exception e) {
            // a malformed referrer is ignored
        }
    }


}
