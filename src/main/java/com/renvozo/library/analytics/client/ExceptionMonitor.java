/*
 * Reinstalls CrashHandler when another handler has displaced it. When registered through
 * EventBusHub.registerLifecycleCallback, onStart runs each time the app comes to the foreground
 * and the other three callbacks do no work.
 */
package com.renvozo.library.analytics.client;

import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.util.AppForegroundObserver;
import com.renvozo.library.analytics.sdk.util.LifecycleListener;

/**
 * Makes sure the crash handler of this client is the one installed whenever the app comes to the
 * foreground, in case other code replaced it meanwhile.
 */
public final class ExceptionMonitor implements LifecycleListener, AppForegroundObserver {

    @Override
    public void onStart() {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Logger.warn("ExceptionMonitor", "Crash handler was replaced, installing it again.");
            // The new handler chains to whatever handler replaced ours, so that handler still
            // receives the crash.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onBackground() {
    }
}
