/*
 * Exposes one debug switch under four method names, all reading the app's DebugFlags.debugEnabled.
 * It also returns the application's package name under two names.
 */
package com.renvozo.meipaimv.util.debug;

import com.renvozo.library.application.BaseApplication;

/**
 * The build's debug switches, read from the app's {@link com.renvozo.meipaimv.DebugFlags}, and its package name.
 */
public final class DebugFlags {

    private DebugFlags() {
    }

    public static boolean isDebug() {
        // The fully qualified name is required because this class has the same simple name.
        return com.renvozo.meipaimv.DebugFlags.debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isEnabled() {
        return isDebug();
    }

    public static boolean isLogEnabled() {
        return isDebug();
    }

    public static String getApplicationId() {
        return BaseApplication.getApplication().getPackageName();
    }

    public static String getPackageName() {
        return getApplicationId();
    }
}
