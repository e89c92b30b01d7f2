/*
 * Extends GLApplication with process-wide networking and cache control. onCreate loads the stored
 * session counter, registers the instance as the RequestHook host, records the app version and, on
 * API 21 and 22 only, installs a vector drawable delegate by reflection. One Volley RequestQueue
 * is built on first use and backs every add, cancel and cache call, and the cancel and cache
 * methods do nothing until it exists. resetCache also clears Glide's memory and disk caches.
 */
package com.peldanex.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestHook;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.peldanex.managers.DeviceResourceManager;
import com.peldanex.util.SaltUtils;
import com.peldanex.util.constants.Constants;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public abstract class BaseApplication extends GLApplication implements RequestHook.Host {

    private android.net.ConnectivityManager mCM;
    private RequestQueue mRequestQueue;

    /**
     * Static, so there is one value per process; onCreate overwrites it from the stored
     * preference, defaulting to 0.
     */
    public static int mSessionCounter = 0;
    public boolean mCrashedInLastSession = false;
    public boolean mErrorInSaving = false;

    /**
     * Casts the shared GLApplication instance; the result is null until that instance is set, and
     * the cast throws ClassCastException if it is a GLApplication that does not extend this class.
     */
    public static BaseApplication getInstance() {
        return (BaseApplication) mInstance;
    }

    @Override
    public void onCreate() {
        // GLApplication.onCreate registers this instance as the OpenGL config before the steps
        // below run.
        super.onCreate();
        mSessionCounter = DeviceResourceManager.getIntPreferences(this, "PREFF_SESSION_COUNTER", 0);
        RequestHook.register(this);
        try {
            // If the package lookup fails, the exception is swallowed and APP_VERSION keeps its
            // previous value.
            Constants.APP_VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception exception) {

        }
        useCompatVectorIfNeeded();
    }

    private void useCompatVectorIfNeeded() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                final androidx.appcompat.widget.AppCompatDrawableManager delegate = androidx.appcompat.widget.AppCompatDrawableManager.get();
                final Class<?> backgroundDrawableDImplClass = Class.forName("androidx.appcompat.widget.i$d");
                final Class<?> animatedVdClass = Class.forName("androidx.appcompat.widget.i$e");
                Constructor<?> animatedVectorDrawableDelegateConstructor = animatedVdClass.getDeclaredConstructor();
                animatedVectorDrawableDelegateConstructor.setAccessible(true);
                // The delegate is built through its private no-arg constructor and registered
                // under the "vector" key via the private addDelegate method; any reflection
                // failure is printed and startup continues without it.
                final Object animatedVdDelegate = animatedVectorDrawableDelegateConstructor.newInstance();
                final Method mHooksField = androidx.appcompat.widget.AppCompatDrawableManager.class.getDeclaredMethod("addDelegate", new Class[]{String.class, backgroundDrawableDImplClass});
                mHooksField.setAccessible(true);
                mHooksField.invoke(delegate, "vector", animatedVdDelegate);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
    }

    public RequestQueue getRequestQueue() {
        // Created lazily on the first call and reused afterwards, so cancelPendingRequests and the
        // cache methods all act on this same queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this, new HurlStack() {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    return super.createConnection(url);
                }
            });
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag becomes "DEFAULT", so cancelPendingRequests("DEFAULT") cancels all
        // such requests as a group.
        request.setTag(TextUtils.isEmpty(tag) ? "DEFAULT" : tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    @Override
    public boolean hasInternetAccess() {
        // The ConnectivityManager is fetched once and kept; the result is true only when an active
        // network exists and reports itself connected.
        if (mCM == null) {
            mCM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        final NetworkInfo networkInfo = mCM.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public abstract boolean isAnimationRecording();

    public boolean isGoodSession() {
        return !mCrashedInLastSession && !mErrorInSaving;
    }

    @Override
    public abstract void logCrashlyticsException(Exception e);

    /**
     * Empties the entire Volley cache, not just the entry for the given url.
     */
    public void clearCache(String url) {
        if (mRequestQueue != null) {
            mRequestQueue.getCache().clear();
        }
    }

    public void removeCache(String url) {
        if (mRequestQueue != null) {
            mRequestQueue.getCache().remove(url);
        }
    }

    public void invalidateCache(String url) {
        if (mRequestQueue != null) {
            // With fullExpire set to true, the entry counts as fully expired, so the next request
            // for that key refetches instead of serving the cached copy.
            mRequestQueue.getCache().invalidate(url, true);
        }
    }

    public void resetCache() {
        if (mRequestQueue != null) {
            mRequestQueue.getCache().clear();
        }
        clearGlideCache();
    }

    private void clearGlideCache() {
        Glide.get(BaseApplication.getInstance()).clearMemory();
        // Glide's disk cache is cleared on a new thread because Glide requires that call off the
        // main thread, while clearMemory runs on the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(BaseApplication.getInstance()).clearDiskCache();
            }
        }).start();
    }

    public Map<String, String> getHeaderParams() {
        return SaltUtils.getHeaderParams();
    }
}
