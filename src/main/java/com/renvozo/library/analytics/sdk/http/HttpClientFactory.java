/*
 * Chooses which HttpClient implementation to build, either from whether the analytics
 * configuration is loaded or from the URL's scheme.
 */
package com.renvozo.library.analytics.sdk.http;

import android.support.annotation.NonNull;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;

public class HttpClientFactory {

    public static HttpClient create(AnalyticsContext context) {
        return context.isConfigLoaded()
                ? new HttpConnectionClient()
                : new HttpsConnectionClient();
    }

    public static HttpClient createForUrl(@NonNull String url) {
        return url.length() > 4 && url.charAt(4) == 's'
                ? new HttpsConnectionClient()
                : new HttpConnectionClient();
    }
}
