/*
 * Static helpers that read and write single values in one private SharedPreferences file, whose
 * name comes from a string resource. Each method opens the file on first use and caches it in the
 * shared static field, so later calls ignore their context argument. Writes use commit, which
 * blocks until the value is stored. clearSharedPreff uses apply instead, which returns before the
 * change reaches disk.
 */
package com.peldanex.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldanex.R;
import com.peldanex.application.BaseApplication;

public class DeviceResourceManager {
    /**
     * Shared by all methods and null until the first call of any of them.
     */
    private static SharedPreferences mSettings;

    public static void clearSharedPreff(String key) {
        // Unlike the other methods, this one takes no context and uses the application instance.
        Context context = BaseApplication.getInstance();
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(context.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        if (mSettings != null) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.remove(key);
            // Removing a key that is absent leaves the file unchanged.
            editor.apply();
        }
    }

    /**
     * Returns defaultValue when the key is absent. SharedPreferences throws ClassCastException if
     * the key was stored with another type, and the same holds for the other getters.
     */
    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(context.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        return mSettings != null ? mSettings.getBoolean(key, defaultValue) : defaultValue;
    }

    public static int getIntPreferences(Context context, String key, int defaultValue) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(context.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        return (mSettings != null) ? mSettings.getInt(key, defaultValue) : defaultValue;
    }

    public static long getLongPreferences(Context context, String key, long defaultValue) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(context.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        if (mSettings != null) {
            return mSettings.getLong(key, defaultValue);
        }
        return defaultValue;
    }


    /**
     * Returns null rather than a default when the key is absent.
     */
    public static String getStringPreferences(Context context, String key) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(context.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        return (mSettings != null) ? mSettings.getString(key, null) : null;
    }

    /**
     * The overloads differ only in the typed put call, so a value must be read back with the
     * matching getter.
     */
    public static void writeToPreferences(Context context, String key, String value) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(context.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        if (mSettings != null) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Stored with putInt, so reading this key through getLongPreferences would throw.
     */
    public static void writeToPreferences(Context context, String key, int value) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(context.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        if (mSettings != null) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static void writeToPreferences(Context context, String key, boolean value) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(context.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        if (mSettings != null) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public static void writeToPreferences(Context context, String key, long value) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(context.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        if (mSettings != null) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }
}
