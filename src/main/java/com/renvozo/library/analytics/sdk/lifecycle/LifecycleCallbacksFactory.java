/*
 * Picks the callbacks to register: TestEnvActivityLifecycleListener when the context reports a
 * test environment, otherwise ActivityLifecycleListener.
 */
package com.renvozo.library.analytics.sdk.lifecycle;

import android.app.Application;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;

public class LifecycleCallbacksFactory {

    public static Application.ActivityLifecycleCallbacks create(AnalyticsContext analyticsContext) {
        return analyticsContext.isTestEnv() ? new TestEnvActivityLifecycleListener() : new ActivityLifecycleListener();
    }
}
