/*
 * Builds one FeedRequest from a bundle of request settings and hands it to the application's
 * request queue. Both public queueJob overloads unpack their params object field by field into the
 * private queueJob. That method sets caching, priority, parsing, hash and headers, and can drop
 * the cached copy. It then either queues the request under its tag or, when the device is offline
 * and nothing is cached, reports a NoConnectionError at once. The single instance is created on
 * the first getInstance call and holds no state of its own.
 */
package com.peldanex.util.feed;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RequestHook;
import com.peldanex.application.BaseApplication;
import com.peldanex.ui.feed.FeedParams;
import com.peldanex.ui.feed.FeedRequest;
import com.peldanex.util.constants.UrlConstants;

import java.util.Map;

/**
 * Turns request settings (Pramas or FeedParams) into a FeedRequest on the application's queue.
 */
public class HttpManager {

    private static HttpManager mInstance;

    public static HttpManager getInstance() {
        if (mInstance == null) {
            mInstance = new HttpManager();
        }
        return mInstance;
    }

    public void queueJob(Pramas params) {
        queueJob(params.getUrl(), params.getMethod(), params.getClassName(), params.listener, params.errorListener,
                params.shouldCache(), params.getCachingTimeInMins(), params.getPriority(), params.getParseType(),
                params.getHeaderParams(), params.getPostParams(), params.getTag(), params.getApiHash(),
                params.getTitle(), params.getIsToBeRefreshed(), params.isRetrying());
    }

    public void queueJob(FeedParams params) {
        queueJob(params.getUrl(), params.getMethod(), params.getClassName(), params.listener, params.errorListener,
                params.shouldCache(), params.getCachingTimeInMins(), params.getPriority(), params.getParseType(),
                params.getHeaderParams(), params.getPostParams(), params.getTag(), params.getApiHash(),
                params.getTitle(), params.getIsToBeRefreshed(), params.isRetrying());
    }

    private void queueJob(String url, int method, Class<?> className, Response.Listener<Object> listener,
                          Response.ErrorListener errorListener, boolean shouldCache, int cachingTimeInMins,
                          Request.Priority priority, FeedRequest.PARSE_TYPE parseType,
                          Map<String, String> headerParams, final Map<String, String> postParams, String tag,
                          String apiHash, String title, boolean isToBeRefreshed, boolean retrying) {
        BaseApplication application = BaseApplication.getInstance();
        // The anonymous subclass returns the caller's postParams from getParams, which Volley uses
        // to build the body of a POST or PUT request.
        FeedRequest request = new FeedRequest(method, UrlConstants.getUrl(url), className, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return postParams;
            }
        };
        request.setShouldCache(shouldCache);
        request.setCachingTimeInMins(cachingTimeInMins);
        request.setPriority(priority);
        request.setParseType(parseType);
        request.setTitle(title);
        request.setRetrying(retrying);
        request.setApiHash(apiHash);
        // setApiHash takes the value as given, null or empty included; setHashValue is called only
        // when there is a non-empty hash.
        if (!TextUtils.isEmpty(apiHash)) {
            request.setHashValue(apiHash);
        }
        if (headerParams != null) {
            request.getHeaders().putAll(headerParams);
        }
        // A refresh drops the cached copy, so the answer comes from the network.
        if (isToBeRefreshed) {
            application.getRequestQueue();
            application.removeCache(request.getCacheKey());
        }
        // Offline with nothing cached, the request fails at once.
        RequestHook.Host hook = RequestHook.get();
        // This check runs after a refresh, so a refreshed request made offline finds no cache
        // entry and fails here. Without a hook the request is always queued; with a cached entry
        // it is queued even offline, so the cache can answer it.
        if (hook != null && !hook.hasInternetAccess()
                && application.getRequestQueue().getCache().get(request.getCacheKey()) == null) {
            if (errorListener != null) {
                // The error listener is optional; with none, an offline request ends without any
                // callback.
                errorListener.onErrorResponse(new NoConnectionError());
            }
            return;
        }
        application.addToRequestQueue(request, tag);
    }
}
