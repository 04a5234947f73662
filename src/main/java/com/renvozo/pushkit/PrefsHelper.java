/*
 * Thin static wrappers that read and write single values in a private SharedPreferences file,
 * picked by name on every call. There is no cached instance and no state between calls, so any two
 * calls with the same name and key see the same entry. Writes use apply(), so a later read sees
 * the new value in memory at once while the disk write finishes in the background.
 */
package com.renvozo.pushkit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 相关配置管理
 */
public class PrefsHelper {
    /**
     * Removes one key from the named file. If the key is absent, nothing is opened for editing and
     * nothing is written.
     */
    public static void removePref(Context context, String name, String key) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // The contains() check keeps an absent key from starting an edit that would change
        // nothing.
        if (preferences.contains(key)) {
            preferences.edit().remove(key).apply();
        }
    }

    public static void putIntPref(Context context, String name, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // apply() returns before the value reaches disk, and it reports no failure to the caller.
        preferences.edit().putInt(key, value).apply();
    }

    public static void putLongPref(Context context, String name, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        preferences.edit().putLong(key, value).apply();
    }

    public static void putStringPref(Context context, String name, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).apply();
    }

    public static void putBooleanPref(Context context, String name, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns defValue when the key is missing. A key stored with another type, such as a boolean
     * read here as an int, makes SharedPreferences throw a ClassCastException.
     */
    public static int getIntPref(Context context, String name, String key, int defValue) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    public static long getLongPref(Context context, String name, String key, long defValue) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getLong(key, defValue);
    }

    public static String getStringPref(Context context, String name, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }


    /**
     * Used by PushHelper to read the "InnerConfig" flags. An absent key gives defValue, so a
     * removed flag reads the same as one stored as false.
     */
    public static boolean getBooleanPref(Context context, String name, String key, boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }
}
