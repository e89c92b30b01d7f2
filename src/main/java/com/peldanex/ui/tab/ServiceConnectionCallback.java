package com.peldanex.ui.tab;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Receives connection events relayed by ServiceConnectionImpl, which holds it only weakly.
 */
public interface ServiceConnectionCallback {
    // Called when the service is connected.
    void onServiceConnected(CustomTabsClient client);
    // Called when the service is disconnected.
    void onServiceDisconnected();
}
