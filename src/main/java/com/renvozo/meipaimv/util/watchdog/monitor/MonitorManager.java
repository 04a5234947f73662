/*
 * Detects main-thread stalls with one daemon thread that loops over three steps. It posts the tick
 * Runnable to the main looper, sleeps INTERVAL_MS, then checks whether the tick has stamped
 * lastTick since it was posted. If it has not, the main thread's current stack is logged through
 * Debug.w. There is one shared instance, and start has no effect after the first call.
 */
package com.renvozo.meipaimv.util.watchdog.monitor;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.renvozo.library.util.Debug.Debug;

/**
 * The main-thread watchdog: a background thread hands the main looper a tick every
 * {@link #INTERVAL_MS} ms and, when the tick has not run by the next round, logs the main
 * thread's stack as a stall.
 */
public final class MonitorManager {

    private static final String TAG = "MonitorManager";
    private static final long INTERVAL_MS = 5000L;

    private static final MonitorManager INSTANCE = new MonitorManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on the main thread and read on the watchdog thread, hence volatile.
     */
    private volatile long lastTick;
    private Thread thread;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            lastTick = SystemClock.uptimeMillis();
        }
    };

    private MonitorManager() {
    }

    public static MonitorManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    long posted = SystemClock.uptimeMillis();
                    mainHandler.post(tick);
                    try {
                        Thread.sleep(INTERVAL_MS);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop. The thread field is not cleared, so later
                        // start calls still return early.
                        return;
                    }
                    // Example: the tick is posted at 10000 ms uptime. If the main thread runs it
                    // at 10020, lastTick is 10020, which is not below 10000, so nothing is logged.
                    // If the main thread is still busy at 15000, lastTick is older than 10000 and
                    // a stall is reported. The stack is captured at check time, so it shows where
                    // the main thread is then, not where it first blocked.
                    if (lastTick < posted) {
                        reportStall();
                    }
                }
            }
        }, TAG);
        // A daemon thread never keeps the process alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    private void reportStall() {
        StringBuilder trace = new StringBuilder("main thread blocked over " + INTERVAL_MS + " ms");
        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
            trace.append("\n    at ").append(element);
        }
        Debug.w(TAG, trace.toString());
    }
}
