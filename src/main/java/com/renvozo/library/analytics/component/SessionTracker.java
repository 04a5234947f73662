/*
 * Logs how long the app stays in the foreground. onStart saves the wall-clock time and
 * onBackground logs the time elapsed since then; the two must run in that order for the figure to
 * mean anything.
 */
package com.renvozo.library.analytics.component;

import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.util.AppForegroundObserver;
import com.renvozo.library.analytics.sdk.util.LifecycleListener;

/**
 * Logs the app's foreground spells; the session rows themselves are written by the task provider.
 */
public final class SessionTracker implements LifecycleListener, AppForegroundObserver {

    private long foregroundSince;

    @Override
    public void onStart() {
        // Reached through EventBusHub.registerLifecycleCallback, which calls onStart on each
        // foreground change.
        foregroundSince = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onForeground() {
        Logger.debug("SessionTracker", "App to foreground");
    }

    @Override
    public void onBackground() {
        // If onStart has never run, foregroundSince is 0 and the logged figure is the whole epoch
        // time in milliseconds rather than a duration.
        Logger.debugFormat("SessionTracker", "App to background after %sms",
                System.currentTimeMillis() - foregroundSince);
    }
}
