/*
 * Forwards each activity lifecycle step to a content provider as an insert on an action URI
 * ('create', 'start', 'stop' or 'destroy'), which ActivityTaskProvider handles. Every request
 * carries the page as key 'pid:code', with name, timestamp and an intent description as values.
 * The on* callbacks and the public send* methods are equivalent entry points, and all of them
 * funnel into sendTask.
 */
package com.renvozo.library.analytics.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Process;

import com.renvozo.library.analytics.core.provider.ActivityTaskUris;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.lifecycle.LifecycleCallback;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.util.Timestamped;
import com.renvozo.library.analytics.sdk.util.intent.IntentInfo;

public final class ActivityTaskDispatcher implements LifecycleCallback<Timestamped<IntentInfo>> {

    /**
     * Failures never propagate: an exception from the resolver and a null result both end in an
     * error log, and the lifecycle call returns normally.
     */
    private void sendTask(String action, Timestamped<IntentInfo> options) {
        final Context context = AnalyticsContext.getInstance().getAppContext();
        final String key = buildTaskKey(options);
        Uri taskUri = Uri.parse(action)
                .buildUpon()
                .appendQueryParameter("key", key)
                .build();

        ContentValues values = new ContentValues();
        values.put("name", options.value.key);
        values.put("time", options.timestamp);
        // The intent goes across as the string from describe(), since ContentValues holds only
        // simple values.
        values.put("intent", options.value.describe());

        ContentResolver resolver = context.getContentResolver();
        Uri ret = null;
        try {
            ret = resolver.insert(taskUri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ret == null) {
            Logger.error("ActivityTask", "OptionTask failed:" + action);
        }
    }

    private String buildTaskKey(Timestamped<IntentInfo> optionTask) {
        // Process id plus page code, e.g. pid 4211 and code 99 give "4211:99". The provider splits
        // on ':' to recover both, so pages from several processes stay distinct.
        return Process.myPid() + ":" + optionTask.value.code;
    }

    public void sendCreate(Timestamped<IntentInfo> optionTask) {
        final Context context = AnalyticsContext.getInstance().getAppContext();
        final String action = ActivityTaskUris.buildUri(context, "create");
        sendTask(action, optionTask);
    }

    @Override
    public void onDestroy(Timestamped<IntentInfo> optionTask) {
        sendDestroy(optionTask);
    }

    public void sendStart(Timestamped<IntentInfo> optionTask) {
        final Context context = AnalyticsContext.getInstance().getAppContext();
        final String action = ActivityTaskUris.buildUri(context, "start");
        sendTask(action, optionTask);
    }

    @Override
    public void onStop(Timestamped<IntentInfo> optionTask) {
        sendStop(optionTask);
    }

    public void sendStop(Timestamped<IntentInfo> optionTask) {
        final Context context = AnalyticsContext.getInstance().getAppContext();
        final String action = ActivityTaskUris.buildUri(context, "stop");
        sendTask(action, optionTask);
    }

    @Override
    public void onStart(Timestamped<IntentInfo> optionTask) {
        sendStart(optionTask);
    }

    public void sendDestroy(Timestamped<IntentInfo> optionTask) {
        final Context context = AnalyticsContext.getInstance().getAppContext();
        final String action = ActivityTaskUris.buildUri(context, "destroy");
        sendTask(action, optionTask);
    }

    @Override
    public void onCreate(Timestamped<IntentInfo> optionTask) {
        sendCreate(optionTask);
    }
}
