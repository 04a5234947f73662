/*
 * Immutable pair of the app token and the retry count; AnalyticsContext builds it from settings,
 * with the retry count defaulting to 3.
 */
package com.renvozo.library.analytics.sdk.core.store;

/**
 * How the old stores' data is uploaded: the app token and the number of attempts.
 */
public final class OldStoreOption {

    private final String appToken;
    private final int retryCount;

    public OldStoreOption(String appToken, int retryCount) {
        this.appToken = appToken;
        this.retryCount = retryCount;
    }

    public String getAppToken() {
        return appToken;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
