/*
 * Static logging helpers for the HTTP module that forward to the library's Debug class; the
 * private constructors stop instances being made.
 */
package com.renvozo.network.http.internal;

import com.renvozo.library.util.Debug.Debug;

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
            Debug.d(tag, msg);
        }

        public static void error(String tag, String msg) {
            Debug.e(tag, msg);
        }

        public static void printException(Exception e) {
            // Every exception is logged under the fixed tag "HttpManager", whatever class it came
            // from.
            Debug.logException("HttpManager", e);
        }
    }
}
