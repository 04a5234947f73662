/*
 * Client used outside the main process: it builds the context with uploading switched off and
 * reports itself as not being the main process.
 */
package com.renvozo.library.analytics;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;

/**
 * 统计功能不可用
 */
final class DisabledAnalytics extends BaseAnalyticsClient {
    DisabledAnalytics(Teemo.Config config) {
        super(config);
    }

    @Override
    void configure(AnalyticsContext.ContextBuilder builder) {
        builder.setUploadEnabled(false);
    }

    @Override
    void onClientCreated(AnalyticsContext context) {
    }

    @Override
    protected boolean isMainProcess() {
        return false;
    }
}
