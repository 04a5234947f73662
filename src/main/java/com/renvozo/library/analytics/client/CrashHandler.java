/*
 * Default uncaught-exception handler that sends the crash to the task provider through a
 * content-resolver delete on a "crash" URI, then passes the exception down the chain. The report
 * goes in query parameters: this process's pid, the throwable's string form and its full stack
 * trace. ExceptionMonitor builds a new one whenever another handler has taken its place.
 */
package com.renvozo.library.analytics.client;

import android.content.Context;
import android.net.Uri;
import android.os.Process;
import android.util.Log;

import com.renvozo.library.analytics.core.provider.ActivityTaskUris;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports an uncaught exception to the task provider's crash path (which stores a crash_info event
 * and closes this process's pages), then hands it on to the handler that was installed before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The handler to delegate to afterwards; may be null, and then the exception goes no further.
     */
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // If a CrashHandler is already installed, its own predecessor is taken instead, so
        // reinstalling never chains one CrashHandler to another and no crash is reported twice.
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while reporting is caught, including a null context before the SDK is built,
        // so delegation to the previous handler still happens.
        try {
            Context context = AnalyticsContext.getInstance().getAppContext();
            StringWriter detail = new StringWriter();
            throwable.printStackTrace(new PrintWriter(detail));
            Uri uri = Uri.parse(ActivityTaskUris.buildUri(context, "crash")).buildUpon()
                    .appendQueryParameter("key", String.valueOf(Process.myPid()))
                    .appendQueryParameter("summary", String.valueOf(throwable))
                    .appendQueryParameter("detail", detail.toString())
                    .build();
            // delete() is used only as the carrier for the report; its row count is ignored.
            context.getContentResolver().delete(uri, null, null);
        } catch (Throwable e) {
            Log.e("CrashHandler", "Failed to record crash", e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
