/*
 * Holds the settings for one feed request in a mutable object: the target URL, the class the
 * response should be parsed into, the success and error listeners, plus caching, priority, parse
 * type, HTTP method, headers and POST fields. Only the URL, class and listeners are fixed at
 * construction. Everything else starts at a default and is changed through setters before the
 * object is used. Many of these settings mirror fields that FeedRequest exposes setters for.
 */
package com.peldanex.ui.feed;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

public class FeedParams {
    /**
     * Lifetime of a cached response; 60 minutes becomes 3,600,000 ms when converted the way
     * FeedRequest does it.
     */
    private int cachingTimeInMins = 60;
    private boolean shouldCache = true;
    private Request.Priority priority = Request.Priority.NORMAL;
    private FeedRequest.PARSE_TYPE parseType = FeedRequest.PARSE_TYPE.JSON;
    private String url;
    private String tag;
    private String apiHash;
    /**
     * Uses Volley's method codes, where 0 is Request.Method.GET.
     */
    private int method = 0;
    private String title;
    /**
     * Both maps stay null until set; no empty map is created here.
     */
    private Map<String, String> headerParams;
    private Map<String, String> postParams;
    /**
     * Public and also reachable through getUpdTime and setUpdTime, so both routes read and write
     * the same field.
     */
    public String updTime;
    /**
     * Target type for parsing; FeedRequest returns the raw text instead of a parsed object when
     * its class is null or String.class.
     */
    private Class<?> className;
    public Response.Listener<Object> listener;
    public Response.ErrorListener errorListener;
    private boolean retrying = false;
    private boolean isCacheOnly;
    private boolean isToClearCookies;
    private boolean isToBeRefreshed;

    public FeedParams(String url, Class<?> className, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        this.url = url;
        this.className = className;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getApiHash() {
        return apiHash;
    }

    public String getTag() {
        return tag;
    }

    public void setApiHash(String apiHash) {
        this.apiHash = apiHash;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public int getCachingTimeInMins() {
        return cachingTimeInMins;
    }

    public void setCachingTimeInMins(int cachingTimeInMins) {
        this.cachingTimeInMins = cachingTimeInMins;
    }

    public Request.Priority getPriority() {
        return priority;
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    public FeedRequest.PARSE_TYPE getParseType() {
        return parseType;
    }

    public void setParseType(FeedRequest.PARSE_TYPE parseType) {
        this.parseType = parseType;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public Class<?> getClassName() {
        return className;
    }

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    public void setHeaderParams(Map<String, String> headerParams) {
        this.headerParams = headerParams;
    }

    public Map<String, String> getPostParams() {
        return postParams;
    }

    public void setPostParams(Map<String, String> postParams) {
        this.postParams = postParams;
    }

    public String getUpdTime() {
        return updTime;
    }

    public void setUpdTime(String updTime) {
        this.updTime = updTime;
    }

    public boolean isRetrying() {
        return retrying;
    }

    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    public boolean isCacheOnly() {
        return isCacheOnly;
    }

    public void setIsCacheOnly(boolean isCacheOnly) {
        this.isCacheOnly = isCacheOnly;
    }

    public boolean getIsToBeRefreshed() {
        return isToBeRefreshed;
    }

    /**
     * A setter despite its name; the value is read back through getIsToBeRefreshed.
     */
    public void isToBeRefreshed(boolean isToBeRefreshed) {
        this.isToBeRefreshed = isToBeRefreshed;
    }

    /**
     * A setter despite its name; it only stores the flag.
     */
    public void isToClearCookies(boolean isToClearCookies) {
        this.isToClearCookies = isToClearCookies;
    }
}
