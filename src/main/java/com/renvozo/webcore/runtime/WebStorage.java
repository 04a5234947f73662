/*
 * Persists core-selection settings (core name, version, regex, ratio, expiry time and crash
 * message) in a private SharedPreferences file. Writes use apply, so memory updates at once and
 * disk is written asynchronously; several setters return the value they stored. Getters fall back
 * to "TBS", 0 or an empty string when a key is absent.
 */
package com.renvozo.webcore.runtime;

import android.content.Context;
import android.content.SharedPreferences;

public class WebStorage {

    private static final String SP_KEY_COREVERSION = "sp_core_version";
    private static final String SP_KEY_EXPIRE = "sp_expire";
    private static final String SP_KEY_MESSAGE = "sp_crash_message";
    private static final String SP_KEY_CORE = "sp_core";
    private static final String SP_KEY_RATIO = "sp_ratio";
    private static final String SP_KEY_CORE_REGX = "sp_core_regx";
    private SharedPreferences prefs;

    public WebStorage(Context context) {
        prefs = context.getSharedPreferences("mt_web_storage", Context.MODE_PRIVATE);
    }

    public float setRatio(float ratio) {
        prefs.edit().putFloat(SP_KEY_RATIO, ratio).apply();
        return ratio;
    }

    public long setExpireAfterMinutes(long minutes) {
        // Gives an absolute expiry in epoch milliseconds: 30 minutes adds 1,800,000 ms to the
        // current time, and negative minutes give a time in the past.
        long expire = System.currentTimeMillis() + minutes * 1000 * 60;
        prefs.edit().putLong(SP_KEY_EXPIRE, expire).apply();
        return expire;
    }

    public String getCoreName() {
        return prefs.getString(SP_KEY_CORE, "TBS");
    }

    public String setCoreName(String core) {
        prefs.edit().putString(SP_KEY_CORE, core).apply();
        return core;
    }

    public void setCoreVersion(int version) {
        prefs.edit().putInt(SP_KEY_COREVERSION, version).apply();
    }

    public long getExpireTime() {
        return prefs.getLong(SP_KEY_EXPIRE, 0);
    }

    public String setCrashMessage(String message) {
        prefs.edit().putString(SP_KEY_MESSAGE, message).apply();
        return message;
    }

    public String getCrashMessage() {
        return prefs.getString(SP_KEY_MESSAGE, "");
    }

    public void setCoreRegex(String regex) {
        // Null is stored as an empty string, matching getCoreRegex's default.
        if (regex == null) {
            regex = "";
        }
        prefs.edit().putString(SP_KEY_CORE_REGX, regex).apply();
    }

    public void clearCrashMessage() {
        // Stores an empty string rather than removing the key, so getCrashMessage returns ""
        // either way.
        prefs.edit().putString(SP_KEY_MESSAGE, "").apply();
    }

    public String getCoreRegex() {
        return prefs.getString(SP_KEY_CORE_REGX, "");
    }

    public int getCoreVersion() {
        return prefs.getInt(SP_KEY_COREVERSION, 0);
    }
}
