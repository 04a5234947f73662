/*
 * Tracks activities for the whole process by hooking the application's lifecycle callbacks,
 * keeping a list of live activities and a count of started ones. The started count drives polling.
 * Polling starts when the count reaches 1, unless the activity that raised it is the launcher
 * activity, and stops once the count falls to zero or below. register must run on the Application
 * before the list or the count hold anything, and getActivities hands out a copy of the list.
 */
package com.renvozo.meipaimv.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renvozo.meipaimv.api.error.ErrorLog;
import com.renvozo.meipaimv.polling.PollingManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ActivityTracker instance = null;
    /**
     * Counts activities between onActivityStarted and onActivityStopped. For example, starting B
     * before A stops gives 2, and stopping A then leaves 1.
     */
    private int startedCount = 0;
    private final ArrayList<Activity> activities = new ArrayList<Activity>();

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Each call adds another set of callbacks, so calling it twice would count every start and
     * stop twice.
     */
    public void register(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
                ActivityTracker.this.activities.add(activity);

                ErrorLog.log(activity.getClass().getSimpleName(), ":onActivityCreated startedCount=" + ActivityTracker.this.startedCount);
                ErrorLog.logActivityStack(ActivityTracker.this.activities);
            }

            public void onActivityStarted(Activity activity) {

                ActivityTracker.this.startedCount++;
                // 第一个进入的页面开始轮询
                if (ActivityTracker.this.startedCount == 1) {
                    String s1 = activity.getClass().getName();
                    String s2 = AppUtils.getLauncherActivityName(activity.getPackageName());
                    // Polling is not started when the launcher activity is the first one started.
                    // A later start only triggers it after the count has fallen back to zero and
                    // risen to 1 again.
                    if (!s2.equals(s1)) {
                        PollingManager.getInstance().start();
                    }
                }

            }

            public void onActivityResumed(Activity activity) {
                ErrorLog.log(activity.getClass().getSimpleName(), ":onActivityResumed");
            }

            public void onActivityPaused(Activity activity) {
                // do nothing
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                // do nothing
            }

            public void onActivityStopped(Activity activity) {
                ActivityTracker.this.startedCount--;
                // 最后一个页面离开时停止轮询
                if (ActivityTracker.this.startedCount <= 0) {
                    // The check is <= 0 rather than == 0, so a stop without a matching counted
                    // start still stops polling.
                    PollingManager.getInstance().stop();
                }
            }

            public void onActivityDestroyed(Activity activity) {
                ActivityTracker.this.activities.remove(activity);
                ErrorLog.log(activity.getClass().getSimpleName(), ":onActivityDestroyed");
            }
        });
    }

    public List<Activity> getActivities() {
        // Returns a shallow copy, so callers can iterate while activities are added or removed.
        return (List<Activity>) activities.clone();
    }
}
