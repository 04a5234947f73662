/*
 * Moves activity lifecycle notifications off the caller's thread. dispatch wraps the IntentInfo in
 * Timestamped and posts a DispatchTask to TaskManager. The task then forwards it to the switch bus
 * and lifecycle bus held by AnalyticsContext. Created and started events reach the switch bus
 * first, while stopped and destroyed reach the lifecycle bus first, so teardown runs in the
 * reverse order of setup.
 */
package com.renvozo.library.analytics.sdk.lifecycle;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.task.TaskManager;
import com.renvozo.library.analytics.sdk.util.Timestamped;
import com.renvozo.library.analytics.sdk.util.intent.IntentInfo;

final class ActivityAsyncDispatcher {

    private void attach(Timestamped<IntentInfo> timestampedIntentInfo) {
        AnalyticsContext analyticsContext = AnalyticsContext.getInstance();
        analyticsContext.getSwitchBus().dispatchCreated(timestampedIntentInfo);
        analyticsContext.getLifecycleBus().dispatchCreated(timestampedIntentInfo);
    }

    private void detach(Timestamped<IntentInfo> timestampedIntentInfo) {
        AnalyticsContext analyticsContext = AnalyticsContext.getInstance();
        analyticsContext.getSwitchBus().dispatchStarted(timestampedIntentInfo);
        analyticsContext.getLifecycleBus().dispatchStarted(timestampedIntentInfo);
    }

    /**
     * Same as detach but with the bus order reversed, for stopped events.
     */
    private void detachReversed(Timestamped<IntentInfo> timestampedIntentInfo) {
        AnalyticsContext analyticsContext = AnalyticsContext.getInstance();
        analyticsContext.getLifecycleBus().dispatchStopped(timestampedIntentInfo);
        analyticsContext.getSwitchBus().dispatchStopped(timestampedIntentInfo);
    }

    private void attachReversed(Timestamped<IntentInfo> timestampedIntentInfo) {
        AnalyticsContext analyticsContext = AnalyticsContext.getInstance();
        analyticsContext.getLifecycleBus().dispatchDestroyed(timestampedIntentInfo);
        analyticsContext.getSwitchBus().dispatchDestroyed(timestampedIntentInfo);
    }

    void dispatch(IntentInfo intentInfo, int action) {
        // The Timestamped wrapper is built here on the calling thread, at the moment of the
        // lifecycle callback, not when the queued task later runs.
        DispatchTask task = new DispatchTask(intentInfo, action);
        TaskManager.getInstance().post(task);
    }

    private class DispatchTask implements Runnable {
        Timestamped<IntentInfo> callback;
        int action;

        DispatchTask(IntentInfo intentInfo, int action) {
            callback = new Timestamped<IntentInfo>(intentInfo);
            this.action = action;
        }

        @Override
        public void run() { //根据不同的行为采取相应的措施
            // 1: created, 2: started, 3: stopped, 4: destroyed
            if (action == 1) {
                attach(callback);
            } else if (action == 2) {
                detach(callback);
            } else if (action == 3) {
                detachReversed(callback);
            } else if (action == 4) {
                attachReversed(callback);
            } else {
                Logger.warn("ActivityAsyncDispatcher", "What are you want todo?");
            }
        }
    }
}
