/*
 * Detects when the app enters or leaves the foreground by counting started activities. Only the
 * first start and the last stop matter: the first tells PushManager's channel handler and runs its
 * start-up hook, and the last tells the channel handler alone.
 */
package com.renvozo.pushkit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities: the app coming to the foreground starts PushManager's start-up
 * work, and each change of foreground is told to the light pusher.
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private final PushManager manager;
    /**
     * Activities started but not yet stopped; the stop guard keeps it from going below zero.
     */
    private int started;

    public ActivityLifecycleListener(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so only the 0 to 1 step fires, and the
        // foreground flag is set before onAppStart runs.
        if (started++ == 0) {
            manager.getChannelHandler().onForegroundChanged(true);
            manager.onAppStart();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // If a stop arrives without a matching start, the count stays at zero; only the 1 to 0
        // step reports the background.
        if (started > 0 && --started == 0) {
            manager.getChannelHandler().onForegroundChanged(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
