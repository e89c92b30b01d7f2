/*
 * Holds the settings for one network feed request: the URL, the class the response is parsed into,
 * the success and error callbacks, and options for HTTP method, headers, post body, caching,
 * priority, parse type, retrying and cookies. The constructor fixes the URL, target class and
 * callbacks, and setters fill in the rest. Unset options keep their defaults: GET, 60 minutes of
 * caching, caching on, NORMAL priority and JSON parsing. Getters return the stored values and
 * references unchanged.
 */
package com.peldanex.util.feed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.peldanex.ui.feed.FeedRequest;

import java.util.Map;

public class Pramas {


    private String url;
    private Class<?> className;
    private boolean isToBeRefreshed;
    /**
     * The two callbacks are public fields with no getters, so callers read or replace them
     * directly and may set them to null after construction.
     */
    public Response.Listener<Object> listener;
    public Response.ErrorListener errorListener;

    private String tag;
    private String title;

    /**
     * Stores one of Volley's Request.Method int constants; setMethod stores any int without
     * checking it.
     */
    private int method = Request.Method.GET;
    /**
     * api parameter hash
     */
    private String apiHash;
    /**
     * updated time
     */
    public String updTime;
    /**
     * header params
     */
    private Map<String, String> headerParams;
    /**
     * post params
     */
    private Map<String, String> postParams;

    /**
     * Caching time in mins
     */
    private int cachingTimeInMins = 60;

    /**
     * Need to cache the object ?
     */
    private boolean shouldCache = true;

    /**
     * priority type for request
     */
    private Request.Priority priority = Request.Priority.NORMAL;

    /**
     * parse type
     */
    private FeedRequest.PARSE_TYPE parseType = FeedRequest.PARSE_TYPE.JSON;

    /**
     * is it to be retried ?
     */
    private boolean retrying = false;

    /**
     * Is it to be fetched from default cache only?
     */
    private boolean isCacheOnly;

    /**
     * Is it to be remove cookies ?
     */
    private boolean isToClearCookies;

    /**
     * constructor
     *
     * @param url           url request
     * @param className     class for which the parsing has to be done
     * @param listener      response listener interface
     * @param errorListener error listener interface
     */
    public Pramas(String url, Class<?> className, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        // Only Object's constructor runs here; every other field keeps its declared default until
        // a setter is called.
        super();
        this.url = url;
        this.className = className;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public String getApiHash() {
        return apiHash;
    }

    public int getCachingTimeInMins() {
        return cachingTimeInMins;
    }

    public Class<?> getClassName() {
        return className;
    }

    /**
     * Returns the exact map given to setHeaderParams, or null if it was never set, so later
     * changes the caller makes to that map show up here.
     */
    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    /**
     * Reads the flag that the isToBeRefreshed(boolean) method writes; it is false unless that
     * method has been called.
     */
    public boolean getIsToBeRefreshed() {
        return isToBeRefreshed;
    }

    public int getMethod() {
        return method;
    }

    public FeedRequest.PARSE_TYPE getParseType() {
        return parseType;
    }

    public Map<String, String> getPostParams() {
        return postParams;
    }

    public Request.Priority getPriority() {
        return priority;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdTime() {
        return updTime;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCacheOnly() {
        return isCacheOnly;
    }

    public boolean isRetrying() {
        return retrying;
    }

    /**
     * Despite its name, this is a setter: it stores the flag and returns nothing.
     */
    public void isToBeRefreshed(boolean isToBeRefreshed) {
        this.isToBeRefreshed = isToBeRefreshed;
    }

    /**
     * This is also a setter despite its query-like name; it only records the flag.
     */
    public void isToClearCookies(boolean isToClearCookies) {
        this.isToClearCookies = isToClearCookies;
    }

    public void setApiHash(String apiHash) {
        this.apiHash = apiHash;
    }

    /**
     * No range check is made, so zero or a negative number is stored as given.
     */
    public void setCachingTimeInMins(int cachingTimeInMins) {
        this.cachingTimeInMins = cachingTimeInMins;
    }

    public void setHeaderParams(Map<String, String> headerParams) {
        this.headerParams = headerParams;
    }

    public void setIsCacheOnly(boolean isCacheOnly) {
        this.isCacheOnly = isCacheOnly;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setParseType(FeedRequest.PARSE_TYPE parseType) {
        this.parseType = parseType;
    }

    /**
     * Keeps the caller's map reference rather than a copy; passing null clears any earlier body
     * parameters.
     */
    public void setPostParams(Map<String, String> postParams) {
        this.postParams = postParams;
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdTime(String updTime) {
        this.updTime = updTime;
    }

    /**
     * This is true by default, and only setShouldCache changes it.
     */
    public boolean shouldCache() {
        return shouldCache;
    }

}
