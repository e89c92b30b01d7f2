/*
 * Turns an incoming link into routing data and acts on it. checkDeeplink reads the Intent's data
 * URI, or failing that its "url" extra and an optional "message". fetchDeeplinkPath then splits
 * the link into segments held in mParams. getPage and getPageParams read those segments, and
 * handleDeeplink dispatches on the first one and then clears the state. Because the single
 * instance carries this state, checkDeeplink must run before the reads.
 */
package com.peldanex.managers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.peldanex.R;
import com.peldanex.payment.PurchaseManager;
import com.peldanex.ui.activities.AppBaseActivity;
import com.peldanex.ui.activities.GenericActivity;
import com.peldanex.util.Utils;
import com.peldanex.util.WobbleUtils;

public class DeeplinkManager {
    private static DeeplinkManager _instance;
    private String[] mParams;
    private String mMessage;

    private DeeplinkManager() {
    }

    /**
     * Created lazily on the first call, so every caller shares the same pending link.
     */
    public static DeeplinkManager getInstance() {
        if (_instance == null) {
            _instance = new DeeplinkManager();
        }
        return _instance;
    }

    /**
     * Accepts only strings starting with "http", which includes https. A link on the app's own
     * link host keeps the segments after the host, so ".../video/abc" gives ["video", "abc"]. Any
     * other web link becomes ["web", fullUrl]. A host link with nothing after its slash splits to
     * one element and returns false.
     */
    private boolean fetchDeeplinkPath(String path) {
        if (path.startsWith("http")) {
            if (path.contains("studio-links.example")) {
                String[] params = path.split("studio-links.example/");
                if (params.length > 1) {
                    mParams = params[1].split("/");
                } else {
                    return false;
                }
            } else {
                mParams = new String[2];
                mParams[0] = SETTINGS.web.name();
                mParams[1] = path;
            }
            return true;
        }
        return false;
    }

    /**
     * The data URI takes priority, and extras are read only when it is absent. Only that branch
     * records the message, even if the url then fails to parse. A null intent returns false.
     */
    public boolean checkDeeplink(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                return fetchDeeplinkPath(data.toString());
            } else {
                Bundle extras = intent.getExtras();
                if (extras != null && !TextUtils.isEmpty(extras.getString("url"))) {
                    String url = extras.getString("url");
                    mMessage = extras.getString("message");
                    if (!TextUtils.isEmpty(url)) {
                        return fetchDeeplinkPath(url);
                    }
                }
            }
        }
        return false;
    }

    public void clear() {
        mParams = null;
        mMessage = null;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Returns -1 when no link is pending or the first segment names no page, so "web" links give
     * -1.
     */
    public int getPage() {
        if (mParams == null) return -1;
        PAGE page = PAGE.find(mParams[0]);
        if (page != null) return page.id;
        return -1;
    }

    public String getPageParams() {
        if (mParams != null && mParams.length > 1) {
            return mParams[1];
        }
        return null;
    }

    /**
     * Returns true only when a video was started. The video and purchase names match ignoring
     * case, the others match exactly. Missing segments default to "", so a video link without an
     * id does nothing.
     */
    public boolean handleDeeplink(AppBaseActivity activity) {
        boolean playVideo = false;
        if (mParams != null && mParams.length > 0) {
            String name = mParams[0];
            String param1 = (mParams.length > 1) ? mParams[1] : "";
            String param2 = (mParams.length > 2) ? mParams[2] : "";

            if (MAPPING.video.name().equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(param1)) {
                    WobbleUtils.playVideo(activity, param1);
                    playVideo = true;
                }
            } else if (MAPPING.purchase.name().equalsIgnoreCase(name)) {
                // The purchase screen opens only when online and not already premium.
                if (Utils.hasInternetAccess() && !PurchaseManager.getInstance().isPremium()) {
                    PurchaseManager.getInstance().setPurchaseIntent("Deeplink", "Deeplink");
                    Intent intent = new Intent(activity, GenericActivity.class);
                    intent.putExtra("bundle_key_deeplink", R.id.ProPage);
                    activity.startActivity(intent);
                }
            } else if (SETTINGS.web.name().equals(name)) {
                Intent intent = new Intent(activity, GenericActivity.class);
                intent.putExtra("bundle_key_deeplink", SETTINGS.web.id);
                intent.putExtra("bundle_key_deeplink_extraparam1", param1);
                activity.startActivity(intent);
            } else if (MAPPING.rate.name().equals(name) || MAPPING.update.name().equals(name)) {
                // If no app handles the market URI, the exception is swallowed and rate or update
                // links have no effect.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=YOUR_PACKAGE_NAME")));
                } catch (ActivityNotFoundException e) {

                }
            }
        }
        // State is cleared whatever branch ran, so a second call does nothing until the next
        // checkDeeplink.
        mParams = null;
        mMessage = null;
        return playVideo;
    }

    private enum PAGE {
        wobble(R.id.drawer_wobble),
        overlay(R.id.drawer_overlay),
        motion(R.id.drawer_motion),
        notification(R.id.action_notifications);

        public int id;

        PAGE(int id) {
            this.id = id;
        }

        public static PAGE find(String value) {
            for (PAGE page : values()) {
                if (page.name().equals(value)) return page;
            }
            return null;
        }
    }

    /**
     * instagram, youtube, facebook and twitter have no branch in handleDeeplink, so such links are
     * only cleared.
     */
    public enum MAPPING {
        purchase,
        video,
        rate,
        update,
        instagram,
        youtube,
        facebook,
        twitter
    }

    private enum SETTINGS {
        settings(R.id.SettingsPage),
        web(R.id.WebPage);

        public int id;

        SETTINGS(int id) {
            this.id = id;
        }

        public static SETTINGS find(String value) {
            for (SETTINGS page : values()) {
                if (page.name().equals(value)) return page;
            }
            return null;
        }
    }
}
