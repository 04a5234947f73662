/*
 * Gathers the error pipeline's debug logging, written under one tag only when the debug flag is
 * set, and a static 300 ms gate that the manager uses to drop closely spaced errors.
 */
package com.renvozo.meipaimv.api.error;

import android.app.Activity;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.util.debug.DebugFlags;

import java.util.List;

public class ErrorLog {

    /**
     * Set at class initialisation, so the first 300 ms window runs from that moment.
     */
    private static long lastLogTime = System.currentTimeMillis();

    public static void logActivityStack(List<Activity> activityList) {
        if (isDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("activity stack:");
            for (Activity activity : activityList) {
                // Each name is followed by a comma, so the text ends with one; an empty list logs
                // just the prefix.
                sb.append(activity.getClass().getSimpleName()).append(",");
            }

            Debug.error("MPErrorCodeManager", sb.toString());
        }
    }

    public static void log(String... arg) {
        if (isDebug()) {
            StringBuilder sb = new StringBuilder();
            for (String o : arg) {
                sb.append(o);
            }
            Debug.error("MPErrorCodeManager", sb.toString());
        }
    }

    public static boolean isDebug() {
        return DebugFlags.isDebug();
    }

    /**
     * Returns true to mean drop; only a call more than 300 ms after the last accepted one is
     * accepted and moves the timestamp, so rejected calls never extend the window.
     */
    public static boolean isThrottled() {
        long now = System.currentTimeMillis();
        long diff = now - lastLogTime;
        boolean throttled;
        if (diff > 300) {
            lastLogTime = now;
            throttled = false;
        } else {
            throttled = true;
        }
        return throttled;
    }
}
