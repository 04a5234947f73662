/*
 * Starts one named HandlerThread on construction and runs posted tasks one at a time, in posting
 * order, on its looper.
 */
package com.renvozo.webcore.runtime;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundHandler {

    protected HandlerThread thread;
    protected volatile Handler handler;

    public BackgroundHandler() {
        thread = new HandlerThread("web_handler_thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable task) {
        if (handler != null) {
            handler.post(task);
        }
    }
}
