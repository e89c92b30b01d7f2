/*
 * Decides once whether the app lacks splits it needs and, if so, leaves only the missing-splits
 * activity enabled and ends the process. isMissingRequiredSplits caches its answer in a shared
 * AtomicReference, computed from the manifest flag and the installed split names.
 * disableAppIfMissingRequiredSplits acts on that answer through SplitUtils and the given Runtime.
 */
package com.peldanex.managers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.play.core.missingsplits.MissingSplitsManager;
import com.peldanex.ui.activities.PlayCoreMissingSplitsActivity;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Tells whether the install lacks splits the manifest marks as required
 * ("com.android.vending.splits.required"); if so it can turn the app into the missing-splits screen.
 */
public class SplitManager implements MissingSplitsManager {

    private final Context context;
    private final Runtime runtime;
    private final SplitUtils splitUtils;
    /**
     * Null means not yet computed; because the reference is passed in, every holder of it shares
     * the cached answer.
     */
    private final AtomicReference<Boolean> missingSplits;

    public SplitManager(Context context, Runtime runtime, SplitUtils splitUtils, AtomicReference<Boolean> missingSplits) {
        this.context = context;
        this.runtime = runtime;
        this.splitUtils = splitUtils;
        this.missingSplits = missingSplits;
    }

    /**
     * When splits are missing: only PlayCoreMissingSplitsActivity stays enabled and the process ends.
     */
    @Override
    public boolean disableAppIfMissingRequiredSplits() {
        if (!isMissingRequiredSplits()) {
            return false;
        }
        splitUtils.disableAllExcept(PlayCoreMissingSplitsActivity.class.getName());
        // Components are switched with DONT_KILL_APP, so the process is ended here instead.
        runtime.exit(0);
        return true;
    }

    @Override
    public boolean isMissingRequiredSplits() {
        if (missingSplits.get() == null) {
            // compareAndSet keeps the first stored answer; two threads may both compute, but only
            // one result is stored.
            missingSplits.compareAndSet(null, computeMissingSplits());
        }
        return missingSplits.get();
    }

    private boolean computeMissingSplits() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            boolean required = info.metaData != null && info.metaData.getBoolean("com.android.vending.splits.required");
            // Below Android O this is always false, so the required flag alone gives true.
            boolean installed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && info.splitNames != null && info.splitNames.length > 0;
            return required && !installed;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, splits are treated as not missing.
            return false;
        }
    }
}
