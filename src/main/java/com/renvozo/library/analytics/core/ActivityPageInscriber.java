/*
 * Records page_start and page_end events into the database for pages whose key is non-empty. The
 * lifecycle callbacks forward to the onPage* methods. The start timestamp is kept per page code
 * from start to stop, so the end event can carry how long the page was shown. Create and destroy
 * record nothing.
 */
package com.renvozo.library.analytics.core;

import android.text.TextUtils;
import android.util.SparseArray;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.db.DbUtils;
import com.renvozo.library.analytics.sdk.entity.Event;
import com.renvozo.library.analytics.sdk.lifecycle.LifecycleCallback;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.util.Timestamped;
import com.renvozo.library.analytics.sdk.util.intent.IntentInfo;

/**
 * Page event inscriber.
 */
public class ActivityPageInscriber implements LifecycleCallback<Timestamped<IntentInfo>> {

    /**
     * Start timestamps keyed by page code, removed again when the page stops.
     */
    private final SparseArray<Long> startTimes = new SparseArray<>();

    public void onPageCreate(Timestamped<IntentInfo> page) {

    }

    @Override
    public void onDestroy(Timestamped<IntentInfo> page) {
        onPageDestroy(page);
    }

    public void onPageStart(Timestamped<IntentInfo> page) {
        final String name = page.value.key;

        // Pages without a resolved name are skipped entirely, so they get no start time either.
        if (!TextUtils.isEmpty(name)) {
            Event event = new Event.Builder()
                    .setName("page_start")
                    .setTime(page.timestamp)
                    .setType(4)
                    .setStatus(1)
                    .addParam("page_id", name)
                    .build();
            // Keyed by code rather than name, so two instances of the same page keep separate
            // start times.
            startTimes.put(page.value.code, page.timestamp);
            DbUtils.insert(AnalyticsContext.getInstance().getAppContext(), event);
            Logger.debug("ActivityPageInscriber", "Track start page:" + name);
        }
    }

    @Override
    public void onStop(Timestamped<IntentInfo> page) {
        onPageStop(page);
    }

    public void onPageStop(Timestamped<IntentInfo> page) {
        final String name = page.value.key;

        if (!TextUtils.isEmpty(name)) {
            final int key = page.value.code;
            // Without a recorded start the stop timestamp is the default, giving duration 0;
            // started at 1000 and stopped at 4500 gives 3500.
            long startTime = startTimes.get(key, page.timestamp);
            startTimes.remove(key);

            Event event = new Event.Builder()
                    .setName("page_end")
                    .setTime(page.timestamp)
                    .setType(4)
                    .setStatus(1)
                    .setDuration(page.timestamp - startTime)
                    .addParam("page_id", name)
                    .build();
            DbUtils.insert(AnalyticsContext.getInstance().getAppContext(), event);

            Logger.debug("ActivityPageInscriber", "Track stop page:" + name);
        }
    }

    @Override
    public void onStart(Timestamped<IntentInfo> page) {
        onPageStart(page);
    }

    public void onPageDestroy(Timestamped<IntentInfo> page) {

    }

    @Override
    public void onCreate(Timestamped<IntentInfo> page) {
        onPageCreate(page);
    }

}
