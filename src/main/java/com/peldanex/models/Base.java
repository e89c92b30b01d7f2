/*
 * Holds the response envelope fields shared by every model: status code, timestamp, description,
 * message and a response hash read from JSON. A local flag records whether the object was loaded
 * from cache. The getters that return null are default hooks that subclasses override to expose
 * lists, ids, names and thumbnails.
 */
package com.peldanex.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Base implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Has no JSON mapping; it changes only through setFromCache.
     */
    private boolean isFromCache = false;

    /**
     * Starts at 2000, so an object built without a statusCode key still carries that value.
     */
    @SerializedName("statusCode")
    private int statusCode = 2000;
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("description")
    private String description;
    @SerializedName("message")
    private String message;
    @SerializedName("responseHash")
    private String responseHash;

    public ArrayList<?> getArrayList() {
        return null;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return null;
    }

    /**
     * Returns the same responseHash field as getResponseHash.
     */
    public String getHashValue() {
        return responseHash;
    }

    public String getId() {
        return null;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseHash() {
        return responseHash;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getThumbUrl() {
        return null;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isFromCache() {
        return isFromCache;
    }

    public void setFromCache(boolean isFromCache) {
        this.isFromCache = isFromCache;
    }
}
