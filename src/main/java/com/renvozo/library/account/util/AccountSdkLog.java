/*
 * Static logger that writes to the Android log under one tag, only while enabled and only for
 * non-empty messages, filtered by a level threshold.
 */
package com.renvozo.library.account.util;

import android.text.TextUtils;
import android.util.Log;

public class AccountSdkLog {

    private static String logTag = "AccountLog";
    private static DebugLevel debugLevel = DebugLevel.VERBOSE;
    /**
     * Off by default; setEnabled switches every level on or off together.
     */
    private static boolean enabled = false;

    public static void debug(String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            if (debugLevel.isSameOrLessThan(DebugLevel.DEBUG)) {
                Log.d(logTag, msg);
            }
        }
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void warn(String warn) {
        if (enabled && !TextUtils.isEmpty(warn)) {
            if (debugLevel.isSameOrLessThan(DebugLevel.WARNING)) {
                Log.w(logTag, warn);
            }
        }
    }

    public static void error(String err) {
        if (enabled && !TextUtils.isEmpty(err)) {
            if (debugLevel.isSameOrLessThan(DebugLevel.ERROR)) {
                Log.e(logTag, err);
            }
        }
    }

    /**
     * Levels run from NONE to VERBOSE, so a later constant means more output.
     */
    public enum DebugLevel implements Comparable<DebugLevel> {
        NONE, ERROR, WARNING,
        INFO, DEBUG, VERBOSE;

        public static DebugLevel ALL = DebugLevel.VERBOSE;

        /**
         * True when this level is at or after the given one; with the default VERBOSE every
         * message passes, while ERROR would pass error messages only.
         */
        public boolean isSameOrLessThan(DebugLevel debugLevel) {
            return this.compareTo(debugLevel) >= 0;
        }

    }
}
