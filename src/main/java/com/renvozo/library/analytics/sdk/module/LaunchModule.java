/*
 * Each move to the foreground reads the stored last launch start time and logs it. Moving to the
 * background does nothing.
 */
package com.renvozo.library.analytics.sdk.module;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.storage.StorageKey;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.util.AppForegroundObserver;

/**
 * Logs each launch against the last one that the launch recorder stored.
 */
public final class LaunchModule implements AppForegroundObserver {

    @Override
    public void onForeground() {
        // Only reads the stored time; nothing here updates it.
        long last = AnalyticsContext.getInstance().getSettings().get(StorageKey.LAST_TIME_LAUNCH_STARTED);
        Logger.debugFormat("LaunchModule", "Launch, last started at %s", last);
    }

    @Override
    public void onBackground() {
    }
}
