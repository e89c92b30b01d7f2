package com.peldanex.managers;

import android.content.Context;

import com.google.android.play.core.missingsplits.MissingSplitsManager;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Factory that creates a {@link MissingSplitsManager} instance backed by a {@link com.peldanex.managers.SplitManager}.
 */
public class SplitManagerFactory {

    /**
     * One static reference is shared by every manager this factory creates, so state stored in it
     * lasts across create calls. It starts as null.
     */
    private static final AtomicReference<Boolean> atomicRef;

    static {
        atomicRef = new AtomicReference<>(null);
    }

    /**
     * Create a new {@link MissingSplitsManager} with the provided context.
     *
     * @param context The application {@link android.content.Context}.
     * @return A new {@link MissingSplitsManager}.
     */
    public static MissingSplitsManager create(Context context) {
        // Each call builds a new manager; only atomicRef is shared between them.
        return new SplitManager(context, Runtime.getRuntime(), new SplitUtils(context, context.getPackageManager()), atomicRef);
    }
}
