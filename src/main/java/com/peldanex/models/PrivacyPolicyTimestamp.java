/*
 * Reads the policy's last-updated time and the fbFriendPermission flag from a "body" object. It
 * returns 0 and false when the body is absent.
 */
package com.peldanex.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrivacyPolicyTimestamp extends BusinessObject {
    
    private static final long serialVersionUID = 1L;

    @SerializedName("body")
    private LastUpdatedTimestamp body;

    public long getLastUpdatedTimestamp() {
        return (body != null) ? body.lastUpdatedTimestamp : 0;
    }
    
    public boolean isFacebookSyncEnabled() {
        // false is returned both when the body is missing and when the server sent false, so
        // callers cannot tell the two apart.
        return (body != null) ? body.fbFriendPermission : false;
    }
    
    public class LastUpdatedTimestamp implements Serializable {
        private static final long serialVersionUID = 1L;
        
        @SerializedName("lastUpdatedTimestamp")
        long lastUpdatedTimestamp;
        
        @SerializedName("fbFriendPermission")
        boolean fbFriendPermission;
    }
}
