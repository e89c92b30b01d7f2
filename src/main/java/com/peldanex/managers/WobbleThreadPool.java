/*
 * Executor factories; every call creates a new executor, which the caller owns and must shut down.
 */
package com.peldanex.managers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WobbleThreadPool {
    public static ExecutorService getSingleThreadExecuter() {
        return Executors.newSingleThreadExecutor();
    }

    public static ExecutorService getThreadExecuter(int poolSize) {
        return Executors.newFixedThreadPool(poolSize);
    }
}
