/*
 * Runs work on the Android main thread through one Handler, which is bound to the main Looper when
 * the class loads.
 */
package com.renvozo.webview.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs the task on the UI thread: at once when called there, else posted to it.
     */
    public static void execute(Runnable task) {
        // Looper identity tells whether the caller is on the main thread. If it is, the task runs
        // before this method returns; if not, it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
