package com.android.volley;

/**
 * The application's hook into the request code: the application registers itself at start, and
 * HttpManager asks it whether the device is online before it sends a request.
 */
public class m {
    private static a_2 sHook;

    public static void a(a_2 hook) {
        sHook = hook;
    }

    public static a_2 a() {
        return sHook;
    }

    public interface a_2 {
        boolean hasInternetAccess();

        void logCrashlyticsException(Exception e);
    }
}
