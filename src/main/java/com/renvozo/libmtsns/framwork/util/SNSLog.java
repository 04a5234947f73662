/*
 * A thin wrapper that sends debug, info and error messages to the Debug logger under the single
 * tag SNS.
 */
package com.renvozo.libmtsns.framwork.util;

import com.renvozo.library.util.Debug.Debug;

/** Log of the share and sign-in platforms. */
public final class SNSLog {
    private static final String TAG = "SNS";

    private SNSLog() {
    }

    public static void debug(String msg) {
        Debug.d(TAG, msg);
    }

    public static void info(String msg) {
        Debug.i(TAG, msg);
    }

    public static void error(String msg) {
        Debug.e(TAG, msg);
    }
}
