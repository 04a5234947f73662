package com.renvozo.library.analytics.migration;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.util.ConfigListener;
import com.renvozo.library.analytics.sdk.util.Timestamped;

/**
 * On every config update, runs the parameter migration when the context uploads; the
 * migration itself runs only once.
 */
public class MigrationTrigger implements ConfigListener {
    @Override
    public void onConfigUpdate(Timestamped<String> value) {
        AnalyticsContext context = AnalyticsContext.getInstance();
        if (context.isUploadEnabled()) {
            ParamsMigrationHelper.migrate(context);
        }
    }
}
