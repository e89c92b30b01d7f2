package com.peldanex.ui.tab;

import a.c.b.b_2;

/**
 * Receives connection events relayed by ServiceConnectionImpl, which holds it only weakly.
 */
public interface ServiceConnectionCallback {
    // Called when the service is connected.
    void onServiceConnected(b_2 client);
    // Called when the service is disconnected.
    void onServiceDisconnected();
}
