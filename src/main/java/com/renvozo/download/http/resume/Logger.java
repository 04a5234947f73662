/*
 * A singleton that passes messages unchanged to Debug.d and Debug.e; prefix only builds a "[thread
 * name] " string for callers to prepend.
 */
package com.renvozo.download.http.resume;

import com.renvozo.library.util.Debug.Debug;

/**
 * Logging of the resumed downloads.
 */
public final class Logger {

    public static final Logger log = new Logger();

    private Logger() {
    }

    public static String prefix() {
        return "[" + Thread.currentThread().getName() + "] ";
    }

    public void debug(String tag, String msg) {
        Debug.d(tag, msg);
    }

    public void error(String tag, String msg) {
        Debug.e(tag, msg);
    }
}
