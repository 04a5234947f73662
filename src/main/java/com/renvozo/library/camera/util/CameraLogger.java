/*
 * Forwards camera log lines to the Debug facade at debug, warning and error level, so Debug's
 * current level filters them too.
 */
package com.renvozo.library.camera.util;

import com.renvozo.library.util.Debug.Debug;

/**
 * The camera library's log, written through the app's log facade.
 */
public final class CameraLogger {

    private CameraLogger() {
    }

    public static void debug(String tag, String msg) {
        Debug.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Debug.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Debug.e(tag, msg);
    }
}
