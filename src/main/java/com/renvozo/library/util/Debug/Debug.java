/*
 * Routes all logging through one private print method, which drops lines below the current level,
 * joins message and stack trace, and supplies a default tag. The level is one volatile field read
 * on each call, so setDebugLevel takes effect on every thread at once. The many public forms
 * differ only in the priority and default tag they pass to print.
 */
package com.renvozo.library.util.Debug;

import android.util.Log;

/**
 * The log facade: each call writes to android.util.Log when its level is at or above the level
 * set. Forms without a tag use {@link #TAG}. v is verbose; d, debug, log and the logDebug,
 * logMessage and logWithTag forms are debug; i, info and logInfo are info; w, warn and b are
 * warnings; e, error and the logError, logException, logThrowable and print forms are errors.
 */
public final class Debug {

    public static final String TAG = "Debug";

    public enum DebugLevel {
        /**
         * Each level carries the android.util.Log priority it lets through; NONE sits one above
         * ASSERT, so no priority reaches it and nothing is printed.
         */
        VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARNING(Log.WARN), ERROR(Log.ERROR), NONE(Log.ASSERT + 1);

        final int priority;

        DebugLevel(int priority) {
            this.priority = priority;
        }
    }

    /**
     * Starts at VERBOSE, so everything prints until setDebugLevel is called.
     */
    private static volatile DebugLevel sLevel = DebugLevel.VERBOSE;

    private Debug() {
    }

    public static void setDebugLevel(DebugLevel level) {
        // Null switches logging off instead of keeping the old level.
        sLevel = level == null ? DebugLevel.NONE : level;
    }

    private static void print(int priority, String tag, String msg, Throwable t) {
        // Lines below the threshold are dropped: with the level at WARNING (priority 5), d (3)
        // prints nothing while e (6) prints.
        if (priority < sLevel.priority) {
            return;
        }
        String text = msg == null ? "" : msg;
        if (t != null) {
            // A stack trace follows the message on a new line, or stands alone when the message is
            // null or empty.
            text = text.isEmpty() ? Log.getStackTraceString(t) : text + '\n' + Log.getStackTraceString(t);
        }
        // Log.println takes the priority directly, so one call covers every level; a null tag
        // falls back to TAG.
        Log.println(priority, tag == null ? TAG : tag, text);
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable t) {
        print(Log.DEBUG, tag, msg, t);
    }

    public static void d(String tag, Throwable t) {
        // With a null message the entry is just the stack trace.
        print(Log.DEBUG, tag, null, t);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void debug(Throwable t) {
        // This form and the others that take only a Throwable log under TAG with no message text.
        print(Log.DEBUG, TAG, null, t);
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void logDebug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void logDebugException(String tag, Throwable t) {
        print(Log.DEBUG, tag, null, t);
    }

    public static void logMessage(String msg) {
        print(Log.DEBUG, TAG, msg, null);
    }

    public static void logWithTag(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void i(Throwable t) {
        print(Log.INFO, TAG, null, t);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void logInfo(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void w(Throwable t) {
        print(Log.WARN, TAG, null, t);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, Throwable t) {
        print(Log.WARN, tag, null, t);
    }

    public static void warn(Throwable t) {
        print(Log.WARN, TAG, null, t);
    }

    /**
     * Every b form logs at warning priority.
     */
    public static void b(String msg) {
        print(Log.WARN, TAG, msg, null);
    }

    public static void b(Throwable t) {
        print(Log.WARN, TAG, null, t);
    }

    public static void b(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void b(String tag, Throwable t) {
        print(Log.WARN, tag, null, t);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(String msg) {
        print(Log.ERROR, TAG, msg, null);
    }

    public static void error(Throwable t) {
        print(Log.ERROR, TAG, null, t);
    }

    public static void logError(String msg) {
        print(Log.ERROR, TAG, msg, null);
    }

    public static void logError(Throwable t) {
        print(Log.ERROR, TAG, null, t);
    }

    public static void logError(String tag, Throwable t) {
        print(Log.ERROR, tag, null, t);
    }

    /**
     * The only error form that takes a message and a Throwable together.
     */
    public static void logError(String tag, String msg, Throwable t) {
        print(Log.ERROR, tag, msg, t);
    }

    public static void logException(Throwable t) {
        print(Log.ERROR, TAG, null, t);
    }

    public static void logException(String tag, Throwable t) {
        print(Log.ERROR, tag, null, t);
    }

    public static void logTaggedError(String tag, Throwable t) {
        print(Log.ERROR, tag, null, t);
    }

    public static void logThrowable(Throwable t) {
        print(Log.ERROR, TAG, null, t);
    }

    public static void logThrowable(String tag, Throwable t) {
        print(Log.ERROR, tag, null, t);
    }

    public static void printException(Throwable t) {
        print(Log.ERROR, TAG, null, t);
    }

    public static void printThrowable(Throwable t) {
        print(Log.ERROR, TAG, null, t);
    }
}
