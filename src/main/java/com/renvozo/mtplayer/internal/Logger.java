/*
 * Thin static wrappers around android.util.Log that pass the platform's return value through;
 * debugFormat formats with Locale.US so number output does not vary with the device locale.
 */
package com.renvozo.mtplayer.internal;

import android.util.Log;

import java.util.Locale;

public class Logger {

    public static int error(String tag, String message) {
        return Log.e(tag, message);
    }

    public static int debugFormat(String tag, String format, Object... args) {
        return Log.d(tag, String.format(Locale.US, format, args));
    }

    public static int info(String tag, String message) {
        return Log.i(tag, message);
    }

    public static int warn(String tag, String message) {
        return Log.w(tag, message);
    }
}
