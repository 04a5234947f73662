/*
 * Holds a process-wide switch that gates the APM debug log.
 */
package com.renvozo.library.optimus.apm.debug;

import com.renvozo.library.optimus.log.LogManager;

/**
 * Debug switch of the APM upload: once enabled, each collector answer is logged.
 */
public class ApmDebug {

    /**
     * Volatile so that enable on one thread is seen by uploads on others; nothing turns it back
     * off.
     */
    private static volatile boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static void log(final String message) {
        if (enabled) {
            LogManager.debug("ApmDebug", message);
        }
    }
}
