/*
 * Exposes systemUserSubscription from the response "body" and returns 0 when the body is absent.
 * subscribedDeviceCount is mapped too but has no accessor here.
 */
package com.peldanex.models;

import com.google.gson.annotations.SerializedName;

public class PurchaseAllowed extends Base {
    @SerializedName("body")
    private Body body;

    public int getSystemUserSubscription() {
        if (body != null) {
            return body.systemUserSubscription;
        } else {
            return 0;
        }
    }

    public static class Body {

        @SerializedName("systemUserSubscription")
        int systemUserSubscription;

        @SerializedName("subscribedDeviceCount")
        int subscribedDeviceCount;
    }
}
