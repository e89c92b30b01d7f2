/*
 * Runs a Volley request whose body is decoded to text, wrapped when it is not a JSON object, and
 * then either parsed with Gson into a caller-supplied class or returned as a string. Parsing
 * happens in parseNetworkResponse, which also builds the cache entry through
 * parseIgnoreCacheHeaders. Volley then passes the result to deliverResponse and on to the success
 * listener. Headers, priority, cache key and cache lifetime are kept on the instance and read by
 * Volley through the overridden getters, so a change takes effect only if it is made before Volley
 * reads it.
 */
package com.peldanex.ui.feed;

import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.peldanex.ui.feed.adapter.ArrayAdapterFactory;
import com.peldanex.volley.CustomRetryPolicy;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class FeedRequest extends Request<Object> {
    private Request.Priority priority = Request.Priority.NORMAL;
    private FeedRequest.PARSE_TYPE parse_type;
    private Map<String, String> headerParams;
    private String mCacheKey;
    private String title;
    private String apiHash;
    /**
     * These two fields are static, so their values are shared by every FeedRequest instance.
     */
    static String __CALLBACKID = "__Page";
    static String __VIEWSTATE;
    private Class<?> className;
    private Response.Listener<Object> listener;
    private boolean retrying;
    /**
     * Defaults to 0 when never set, which produces cache entries that expire at the moment they
     * are written.
     */
    private int cachingTimeInMins;

    public FeedRequest(int method, String url, Class<?> clazz, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headerParams = new HashMap<>();
        this.priority = Request.Priority.NORMAL;
        this.parse_type = FeedRequest.PARSE_TYPE.JSON;
        this.retrying = false;
        // The URL is the default cache key; requests with the same key read and write the same
        // cache entry.
        this.mCacheKey = url;
        this.className = clazz;
        this.listener = listener;
    }

    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    public boolean isRetrying() {
        return this.retrying;
    }

    protected void addHeaderParams(String name, String value) {
        this.headerParams.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the map filled by addHeaderParams and setHashValue; it starts empty and is never
        // null.
        return this.headerParams;
    }

    @Override
    public Request.Priority getPriority() {
        return this.priority;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new CustomRetryPolicy();
    }

    public int getCachingTimeInMins() {
        return this.cachingTimeInMins;
    }

    public void setCachingTimeInMins(int cachingTimeInMins) {
        this.cachingTimeInMins = cachingTimeInMins;
    }

    public void setCacheKey(String key) {
        this.mCacheKey = key;
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    public void setParseType(FeedRequest.PARSE_TYPE parse_type) {
        this.parse_type = parse_type;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getCacheKey() {
        return this.mCacheKey;
    }

    @Override
    protected void deliverResponse(Object response) {
        // With no listener, the parsed result is dropped without notice.
        if(this.listener != null) {
            this.listener.onResponse(response);
        }

    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header; Volley's HttpHeaderParser falls back
            // to ISO-8859-1 when none is given.
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if(!TextUtils.isEmpty(parsed)) {
                parsed = parsed.trim();
                // Any body not starting with a brace is wrapped, so [1,2] becomes {data:[1,2]} and
                // the payload sits under a data member; an empty body is left unchanged.
                if(!parsed.startsWith("{")) {
                    parsed = "{data:" + parsed + "}";
                }
            }

            // A null class or String.class skips Gson, and the wrapped text itself is returned.
            if(this.className != null && this.className != String.class) {
                com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
                // 8 and 4 are java.lang.reflect.Modifier.STATIC and PROTECTED, so static and
                // protected fields of the target class are neither read nor written.
                gsonBuilder.excludeFieldsWithModifiers(8, 4);
                gsonBuilder.registerTypeAdapterFactory(new ArrayAdapterFactory());
                return Response.success(gsonBuilder.create().fromJson(parsed, this.className), this.parseIgnoreCacheHeaders(response));
            }
            return Response.success(parsed, this.parseIgnoreCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Response.error causes Volley to hand the ParseError to the error listener given in
            // the constructor.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    /**
     * With caching on, the lifetime is fixed from getCachingTimeInMins and not taken from the
     * Cache-Control or Expires headers.
     */
    public Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        Cache.Entry result;
        // With caching off, the entry comes from the server headers rather than the fixed-lifetime entry below.
        if(!this.shouldCache()) {
            result = HttpHeaderParser.parseCacheHeaders(response);
        } else {
            long now = System.currentTimeMillis();
            Map<String, String> headers = response.headers;
            long serverDate = 0L;
            String serverEtag = null;
            String headerValue = headers.get("Date");
            // Without a Date header, serverDate stays 0.
            if(headerValue != null) {
                serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
            }

            serverEtag = headers.get("ETag");
            // Both lifetimes use the same span, so 60 minutes gives 3,600,000 ms for each and the
            // entry goes stale and expires at once, with no soft-refresh window.
            long softTtl = this.getCachingTimeInMins() * 60L * 1000L;
            long ttl = this.getCachingTimeInMins() * 60L * 1000L;
            Cache.Entry entry = new Cache.Entry();
            entry.data = response.data;
            entry.etag = serverEtag;
            entry.softTtl = now + softTtl;
            entry.ttl = now + ttl;
            entry.serverDate = serverDate;
            entry.responseHeaders = headers;
            entry.lastModified = System.currentTimeMillis();

            result = entry;
        }

        return result;
    }

    public void setApiHash(String apiHash) {
        this.apiHash = apiHash;
    }

    public String getApiHash() {
        return this.apiHash;
    }

    public void setHashValue(String hashValue) {
        // Stored as a request header named responseHash, replacing any earlier value under that
        // name.
        this.headerParams.put("responseHash", hashValue);
    }

    public enum PARSE_TYPE {
        JSON,
        JSOUP,
        STRING,
        RSS
    }
}
