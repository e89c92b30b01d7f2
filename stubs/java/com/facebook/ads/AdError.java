// Stand-in for Facebook Audience Network: the served SDK (audience-network-sdk 5.6.0) keeps its code in
// assets/audience_network.dex, which a JVM cannot load. This one loads nothing and reports no fill.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
