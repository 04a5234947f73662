/*
 * Extends ActivityLifecycleListener so that four lifecycle steps are logged under the tag
 * "TestEnvLifecycle" before the parent class handles them. All other callbacks are inherited
 * unchanged.
 */
package com.renvozo.library.analytics.sdk.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.renvozo.library.analytics.sdk.log.Logger;

/**
 * The test environment's callbacks: the same dispatch, with each step logged.
 */
class TestEnvActivityLifecycleListener extends ActivityLifecycleListener {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Logging comes before super, so the line is written even if the parent's handling throws.
        Logger.info("TestEnvLifecycle", "created:" + activity);
        super.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.info("TestEnvLifecycle", "started:" + activity);
        super.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.info("TestEnvLifecycle", "stopped:" + activity);
        super.onActivityStopped(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.info("TestEnvLifecycle", "destroyed:" + activity);
        super.onActivityDestroyed(activity);
    }
}
