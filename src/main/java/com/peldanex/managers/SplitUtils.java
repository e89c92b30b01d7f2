/*
 * Gathers every activity, service, receiver and provider declared by this package and sets each
 * one's enabled state, so that one named component can be left as the only one enabled.
 */
package com.peldanex.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists and switches the app's own components (activities, services, receivers, providers).
 */
public class SplitUtils {

    private final Context context;
    private final PackageManager packageManager;

    public SplitUtils(Context context, PackageManager packageManager) {
        this.context = context;
        this.packageManager = packageManager;
    }

    /**
     * Returns an empty list if the package cannot be found; a component kind with no entries comes
     * back as null and is skipped.
     */
    public List<ComponentInfo> getComponents() {
        List<ComponentInfo> components = new ArrayList<>();
        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES
                    | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
            for (ComponentInfo[] group : new ComponentInfo[][]{info.activities, info.services, info.receivers, info.providers}) {
                if (group != null) for (ComponentInfo component : group) components.add(component);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return components;
    }

    /**
     * Disables every component but the one named keep, which is enabled.
     */
    public void disableAllExcept(String keep) {
        // Names are compared exactly with keep; if none matches, every component ends up disabled.
        for (ComponentInfo component : getComponents()) {
            int state = component.name.equals(keep) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            // DONT_KILL_APP keeps the process alive after each change, leaving the caller to
            // decide when to end it.
            packageManager.setComponentEnabledSetting(new ComponentName(context.getPackageName(), component.name),
                    state, PackageManager.DONT_KILL_APP);
        }
    }
}
