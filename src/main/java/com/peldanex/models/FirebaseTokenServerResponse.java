/*
 * Holds a server reply describing a device and its token: app, app version, device identifiers,
 * user status, token, device, registration and language. Each value is mapped from a lowercase
 * JSON key and exposed only through a getter. Having no setters, the fields get values only from
 * deserialization and stay null for keys the reply lacks.
 */
package com.peldanex.models;

import com.google.gson.annotations.SerializedName;

public class FirebaseTokenServerResponse extends BusinessObject {

    @SerializedName("app")
    private String app;
    @SerializedName("appversion")
    private String appversion;
    @SerializedName("deviceuniqueidentifier")
    private String deviceuniqueidentifier;
    @SerializedName("userstatus")
    private String userstatus;
    @SerializedName("deviceuser")
    private String deviceuser;
    /**
     * Null when the reply has no "token" key, since no default is assigned.
     */
    @SerializedName("token")
    private String token;
    @SerializedName("device")
    private String device;
    @SerializedName("deviceregistration")
    private String deviceregistration;
    @SerializedName("language")
    private String language;

    public String getApp() {
        return app;
    }

    public String getAppversion() {
        return appversion;
    }

    public String getDeviceregistration() {
        return deviceregistration;
    }

    public String getDeviceuniqueidentifier() {
        return deviceuniqueidentifier;
    }

    public String getDeviceuser() {
        return deviceuser;
    }

    public String getToken() {
        return token;
    }

    public String getUserstatus() {
        return userstatus;
    }

    public String getDevice() {
        return device;
    }

    public String getLanguage() {
        return language;
    }
}
