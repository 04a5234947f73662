/*
 * Static logging switch shared by the upload SDK; each call checks it first and, when it is off,
 * writes nothing.
 */
package com.renvozo.mtuploader.log;

import android.util.Log;

/**
 * The upload SDK's own log, printed only while enabled (the switch is sent to the service too).
 */
public class MtLogger {

    /**
     * Volatile, so a switch made on one thread is seen at once by the upload threads.
     */
    private static volatile boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String tag, String message) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null".
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void logError(String tag, String message) {
        // Same as error, kept under this second name.
        error(tag, message);
    }

    public static void logException(String tag, Throwable throwable) {
        if (enabled) {
            // A throwable with no message logs "null" as its text, with the stack trace.
            Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
        }
    }
}
