package com.android.volley;

/**
 * The application's hook into the request code: the application registers itself at start, and
 * HttpManager asks it whether the device is online before it sends a request.
 */
public class RequestHook {
    private static Host sHook;

    public static void register(Host hook) {
        sHook = hook;
    }

    public static Host get() {
        return sHook;
    }

    public interface Host {
        boolean hasInternetAccess();

        void logCrashlyticsException(Exception e);
    }
}
