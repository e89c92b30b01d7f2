package com.peldanex.ui.tab;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * Opens links in a Custom Tab when a browser offers the service, else hands them to a fallback.
 * initCustomTabs connects to that browser early so it can prepare the url.
 */
public class CustomTabActivityHelper implements ServiceConnectionCallback {

    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    private CustomTabsServiceConnection mConnection;
    private String mUrl;
    private Activity mBoundActivity;

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            if (fallback != null) fallback.openUri(activity, uri);
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public void initCustomTabs(Activity activity, String url) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) return;
        if (mConnection != null) unbindCustomTabsService();
        mUrl = url;
        mConnection = new ServiceConnectionImpl(this);
        mBoundActivity = activity;
        CustomTabsClient.bindCustomTabsService(activity, packageName, mConnection);
    }

    /**
     * Releases the connection made by initCustomTabs; call it when the activity is destroyed.
     */
    public void unbindCustomTabsService() {
        if (mConnection == null || mBoundActivity == null) return;
        mBoundActivity.unbindService(mConnection);
        mConnection = null;
        mBoundActivity = null;
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        client.warmup(0L);
        CustomTabsSession session = client.newSession(null);
        if (session != null) session.mayLaunchUrl(Uri.parse(mUrl), null, null);
    }

    @Override
    public void onServiceDisconnected() {
        mConnection = null;
    }
}
