package com.renvozo.network.http.internal;

import android.util.Log;

/**
 * Logging of the HTTP module.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static final class Logger {

        private Logger() {
        }

        public static void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        public static void error(String tag, String msg) {
            Log.e(tag, msg);
        }

        public static void printException(Exception e) {
            Log.e("HttpManager", "exception", e);
        }
    }
}
