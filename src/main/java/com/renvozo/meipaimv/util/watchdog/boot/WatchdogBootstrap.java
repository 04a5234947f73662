/*
 * On internal builds only, and at most once per process, installs a default uncaught-exception
 * handler. It wraps whatever handler was there before and chains to it.
 */
package com.renvozo.meipaimv.util.watchdog.boot;

import android.content.Context;

import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.util.watchdog.HeapDumper;

/**
 * Sets up the watchdog at start: on internal builds an out-of-memory crash first writes a heap
 * dump ({@link HeapDumper}) for the developers, then goes on to the crash handler it replaced.
 */
public final class WatchdogBootstrap {

    private static boolean installed;

    private WatchdogBootstrap() {
    }

    public static synchronized void init(Context context) {
        // The flag stops a second init from wrapping the handler again, which would dump twice per
        // crash. Synchronization keeps two threads from both passing this check.
        if (installed || !ApplicationConfigure.isInternalBuild()) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // Walks the whole cause chain, so an OutOfMemoryError wrapped in another exception
                // still triggers a dump. The break limits it to one dump.
                for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
                    if (cause instanceof OutOfMemoryError) {
                        HeapDumper.dumpHeap();
                        break;
                    }
                }
                // Calling the saved handler afterwards keeps the normal crash handling. With no
                // saved handler, nothing else runs.
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
