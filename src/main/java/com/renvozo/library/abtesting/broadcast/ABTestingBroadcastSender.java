/*
 * Publishes A/B testing outcomes as in-process broadcasts, one action for each kind of outcome:
 * the code string, an integer error code, and an error statistics name, each under its own extra
 * key. Receivers must register with LocalBroadcastManager for these actions, because system-wide
 * receivers never see them.
 */
package com.renvozo.library.abtesting.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Local broadcasts of the A/B results: the codes, the error codes (-100 offline, -200 retries
 * failed, -300 no codes cached) and the error statistics names.
 */
public final class ABTestingBroadcastSender {

    public static final String ACTION_CODE = "com.renvozo.library.abtesting.ACTION_CODE";
    public static final String ACTION_ERROR_CODE = "com.renvozo.library.abtesting.ACTION_ERROR_CODE";
    public static final String ACTION_ERROR_STATISTICS = "com.renvozo.library.abtesting.ACTION_ERROR_STATISTICS";
    public static final String EXTRA_CODE = "ab_code";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR = "error";

    private ABTestingBroadcastSender() {
    }

    public static void sendABTestingCode(Context context, String codes) {
        send(context, new Intent(ACTION_CODE).putExtra(EXTRA_CODE, codes));
    }

    public static void sendABTestingErrorCode(Context context, int errorCode) {
        send(context, new Intent(ACTION_ERROR_CODE).putExtra(EXTRA_ERROR_CODE, errorCode));
    }

    public static void sendABTestingErrorStatistics(Context context, String error) {
        send(context, new Intent(ACTION_ERROR_STATISTICS).putExtra(EXTRA_ERROR, error));
    }

    private static void send(Context context, Intent intent) {
        // Uses the application context, so the broadcast manager never holds on to an activity.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
