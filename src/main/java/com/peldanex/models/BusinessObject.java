/*
 * Adds request bookkeeping to the response envelope, all filled in by callers: the URL fetched,
 * any Volley error, a retry flag and a last refresh time in whatever unit the caller supplies.
 * getArrlistItem is the list hook that subclasses such as Categories override; here it returns
 * null.
 */
package com.peldanex.models;

import com.android.volley.VolleyError;

import java.util.ArrayList;

public class BusinessObject extends Base {
    private static final long serialVersionUID = 1L;
    /**
     * Null until setVolleyError is called.
     */
    private VolleyError volleyError;
    private String url;
    private boolean shouldRetry = false;
    private long lastRefreshTime = 0;

    public ArrayList<?> getArrlistItem() {
        return null;
    }

    /**
     * These overrides repeat Base's null results so that subclasses can override them at this
     * level.
     */
    public String getDisplayName() {
        return null;
    }

    public String getId() {
        return null;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public String getThumbUrl() {
        return null;
    }

    public String getUrl() {
        return url;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public void setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    public boolean shouldRetry() {
        return shouldRetry;
    }
}
