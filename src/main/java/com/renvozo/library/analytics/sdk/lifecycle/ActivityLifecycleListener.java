/*
 * Forwards four activity lifecycle callbacks to ActivityAsyncDispatcher as action codes: created
 * 1, started 2, stopped 3, destroyed 4. Each callback turns the Activity into an IntentInfo
 * through the activity bus on its own thread, and only the bus dispatch is deferred. Pause, resume
 * and save-state callbacks do nothing.
 */
package com.renvozo.library.analytics.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.util.intent.IntentInfo;

class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private ActivityAsyncDispatcher dispatcher = new ActivityAsyncDispatcher();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The value from obtainIntentInfo is cast, so it must be an IntentInfo or a
        // ClassCastException is thrown inside the lifecycle callback.
        IntentInfo intentInfo = (IntentInfo) AnalyticsContext.getInstance().getActivityBus().obtainIntentInfo(activity);
        dispatcher.dispatch(intentInfo, 1);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        IntentInfo intentInfo = (IntentInfo) AnalyticsContext.getInstance().getActivityBus().obtainIntentInfo(activity);
        dispatcher.dispatch(intentInfo, 4);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        IntentInfo intentInfo = (IntentInfo) AnalyticsContext.getInstance().getActivityBus().obtainIntentInfo(activity);
        dispatcher.dispatch(intentInfo, 2);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        IntentInfo intentInfo = (IntentInfo) AnalyticsContext.getInstance().getActivityBus().obtainIntentInfo(activity);
        dispatcher.dispatch(intentInfo, 3);
    }
}
