/*
 * Volley retry policy with a fixed 30-second timeout that does not grow between attempts.
 */
package com.peldanex.volley;

import com.android.volley.DefaultRetryPolicy;

/**
 * Retry policy for requests sent using volley
 */
public class CustomRetryPolicy extends DefaultRetryPolicy {

    private static int DEFAULT_TIMEOUT_MS = 30000;

    public CustomRetryPolicy(int retries) {
        // A backoff multiplier of 0 keeps each retry at 30000 ms.
        super(DEFAULT_TIMEOUT_MS, retries, 0f);
    }

    public CustomRetryPolicy() {
        super(DEFAULT_TIMEOUT_MS,0, 0f);
    }
}
