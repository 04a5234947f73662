/*
 * Writes debug, warning and error messages to the Android log under the single tag "ABTesting".
 * Each message is prefixed with the caller's tag in brackets, and nothing is logged unless
 * ABTestingManager.isEnabled() returns true.
 */
package com.renvozo.library.abtesting;

import android.util.Log;

public class ABLog {

    public static void debug(String tag, String msg) {
        if (ABTestingManager.isEnabled()) {
            Log.d("ABTesting", "[" + tag + "]: " + msg);
        }
    }

    public static void warning(String tag, String msg) {
        if (ABTestingManager.isEnabled()) {
            Log.w("ABTesting", "[" + tag + "]: " + msg);
        }
    }

    public static void error(String tag, String msg) {
        if (ABTestingManager.isEnabled()) {
            Log.e("ABTesting", "[" + tag + "]: " + msg);
        }
    }
}
