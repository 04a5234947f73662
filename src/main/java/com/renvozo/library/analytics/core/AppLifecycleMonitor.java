/*
 * Listens for the provider's 'notify' change URIs and turns them into app-level callbacks. A key
 * of 102 reports state 102 and foreground, 103 reports state 101 and background, and other keys
 * are ignored. Two observer groups are injected from outside: AppStateObserver through
 * setObserverGroup on this class, and AppForegroundObserver through the separate object from
 * getActivityCallbacks, since one class cannot implement the same generic interface twice. Each
 * dispatch runs the group's proxy on a TaskManager task and is skipped while a group is unset or
 * empty.
 */
package com.renvozo.library.analytics.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.analytics.core.provider.ActivityTaskUris;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.task.TaskManager;
import com.renvozo.library.analytics.sdk.util.AppForegroundObserver;
import com.renvozo.library.analytics.sdk.util.AppStateObserver;
import com.renvozo.library.analytics.sdk.util.ObserverGroup;
import com.renvozo.library.analytics.sdk.util.ObserverGroupAware;

public class AppLifecycleMonitor extends ContentObserver
        implements ObserverGroupAware<AppStateObserver> {

    private ObserverGroup<AppStateObserver> dataSource;
    private ObserverGroup<AppForegroundObserver> activitySource;
    private final ObserverGroupAware<AppForegroundObserver> activityCallbacks = new ObserverGroupAware<AppForegroundObserver>() {
        @Override
        public void setObserverGroup(ObserverGroup<AppForegroundObserver> activitySource) {
            AppLifecycleMonitor.this.activitySource = activitySource;
        }
    };

    public AppLifecycleMonitor(Context context) {
        // No Handler is passed, so onChange is called on whichever thread delivers the
        // notification; the observer calls themselves are moved onto TaskManager.
        super(null);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(ActivityTaskUris.buildUri(AnalyticsContext.getInstance().getAppContext(), "notify"));
        // notifyForDescendants is false, so only notifications on this URI itself arrive, not ones
        // on its sub-paths.
        resolver.registerContentObserver(uri, false, this);
    }

    private void dispatchState(final int state) {
        if (dataSource != null && dataSource.size() > 0) {
            TaskManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The group field is read when the task runs, not when it was scheduled.
                    dataSource.getProxy().onAppStateChanged(state);
                }
            });
        }
    }

    private void dispatchForeground(final boolean foreground) {
        if (activitySource != null && activitySource.size() > 0) {
            TaskManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (foreground) {
                        activitySource.getProxy().onForeground();
                    } else {
                        activitySource.getProxy().onBackground();
                    }
                }
            });
        }
    }

    public ObserverGroupAware<AppForegroundObserver> getActivityCallbacks() {
        return activityCallbacks;
    }

    @Override
    public void setObserverGroup(ObserverGroup<AppStateObserver> eventCenter) {
        this.dataSource = eventCenter;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Logger.debugFormat("AppLifecycleMonitor", "On provider changed:%s", uri);
        if (uri != null) {
            String keyString = uri.getQueryParameter("key");
            if (!TextUtils.isEmpty(keyString)) {
                try {
                    // A missing or empty key is skipped before parsing; a non-numeric one is
                    // caught below and ignored.
                    int key = Integer.parseInt(keyString);
                    // App changed state
                    if (key == 102) {
                        dispatchState(102);
                        // APP to foreground
                        dispatchForeground(true);
                    } else if (key == 103) {
                        dispatchState(101);
                        // APP background
                        dispatchForeground(false);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
