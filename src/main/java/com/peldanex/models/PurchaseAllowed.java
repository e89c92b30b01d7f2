package com.peldanex.models;

import com.google.gson.r.c_2;

public class PurchaseAllowed extends Base {
    @c_2("body")
    private Body body;

    /**
     * Returns 0 when body is absent.
     */
    public int getSystemUserSubscription() {
        if (body != null) {
            return body.systemUserSubscription;
        } else {
            return 0;
        }
    }

    public static class Body {

        @c_2("systemUserSubscription")
        int systemUserSubscription;

        @c_2("subscribedDeviceCount")
        int subscribedDeviceCount;
    }
}
