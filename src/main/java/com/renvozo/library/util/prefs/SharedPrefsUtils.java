/*
 * Each call opens the named preferences file of the running application in private mode and reads
 * or writes one key. Writes go through apply, which updates the in-memory values at once and saves
 * to disk in the background. A read straight after a put therefore sees the new value.
 */
package com.renvozo.library.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

/**
 * Reads and writes the running application's preferences; each table is one preferences file.
 * get/getValue/getString and put/putValue/putString are the same calls under the names their
 * callers use.
 */
public final class SharedPrefsUtils {

    private SharedPrefsUtils() {
    }

    private static SharedPreferences table(String table) {
        return BaseApplication.getApplication().getSharedPreferences(table, Context.MODE_PRIVATE);
    }

    public static String getString(String table, String key, String defValue) {
        return table(table).getString(key, defValue);
    }

    public static String get(String table, String key, String defValue) {
        return getString(table, key, defValue);
    }

    public static String getValue(String table, String key, String defValue) {
        return getString(table, key, defValue);
    }

    /**
     * SharedPreferences throws ClassCastException when the stored value has another type, so
     * reading as an int a key written by putLong fails.
     */
    public static int getInt(String table, String key, int defValue) {
        return table(table).getInt(key, defValue);
    }

    public static int getInt(String table, String key) {
        return getInt(table, key, 0);
    }

    /**
     * The overload is chosen by the default's static type: getValue(t, k, 0) reads an int, while
     * getValue(t, k, 0L) reads a long.
     */
    public static int getValue(String table, String key, int defValue) {
        return getInt(table, key, defValue);
    }

    public static long getLong(String table, String key, long defValue) {
        return table(table).getLong(key, defValue);
    }

    public static long getValue(String table, String key, long defValue) {
        return getLong(table, key, defValue);
    }

    public static boolean getBoolean(String table, String key, boolean defValue) {
        return table(table).getBoolean(key, defValue);
    }

    public static boolean readBoolean(String table, String key, boolean defValue) {
        return getBoolean(table, key, defValue);
    }

    public static void putString(String table, String key, String value) {
        // Each put opens its own editor and applies it alone, so several puts are separate writes
        // rather than one atomic change.
        table(table).edit().putString(key, value).apply();
    }

    public static void put(String table, String key, String value) {
        putString(table, key, value);
    }

    public static void putValue(String table, String key, String value) {
        putString(table, key, value);
    }

    public static void putInt(String table, String key, int value) {
        table(table).edit().putInt(key, value).apply();
    }

    public static void putValue(String table, String key, int value) {
        putInt(table, key, value);
    }

    public static void putLong(String table, String key, long value) {
        table(table).edit().putLong(key, value).apply();
    }

    /**
     * An int argument widens to this long overload because put has no int form. put(t, k, 5)
     * therefore stores a long, which getInt then can't read.
     */
    public static void put(String table, String key, long value) {
        putLong(table, key, value);
    }

    public static void putValue(String table, String key, long value) {
        putLong(table, key, value);
    }

    public static void putBoolean(String table, String key, boolean value) {
        table(table).edit().putBoolean(key, value).apply();
    }

    public static void clearTable(String table) {
        // Removes every key in the file, including keys not written through this class.
        table(table).edit().clear().apply();
    }
}
