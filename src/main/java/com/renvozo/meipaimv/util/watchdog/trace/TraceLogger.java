/*
 * Measures uptime elapsed between start and end and logs it at debug level.
 */
package com.renvozo.meipaimv.util.watchdog.trace;

import android.os.SystemClock;

import com.renvozo.library.util.Debug.Debug;

/**
 * A start-and-end timer: {@link #end(String)} logs, under the logger's tag, how long the named
 * action took since the last {@link #start()}.
 */
public class TraceLogger {
    private final String tag;
    private long startTime;

    public TraceLogger(String tag) {
        this.tag = tag;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
    }

    public void end(String action) {
        // Without a prior start, startTime is 0 and the logged time is the whole uptime. end does
        // not reset startTime, so repeated ends all measure from the same start.
        Debug.d(tag, action + " took " + (SystemClock.uptimeMillis() - startTime) + " ms");
    }
}
