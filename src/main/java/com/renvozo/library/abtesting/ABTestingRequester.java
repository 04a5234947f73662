/*
 * Builds the encrypted request packet and POSTs it to the configured AB URL through the shared
 * HttpManager, then wraps the reply bytes in ABTestingResponse for the manager to read.
 */
package com.renvozo.library.abtesting;

import com.renvozo.http.HttpRequest;
import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;

class ABTestingRequester {

    ABTestingResponse parseResponse(byte[] response) {
        return new ABTestingResponse(response);
    }

    void send(HttpCallback callback, boolean async) {
        // Returns without ever calling the callback when the config is invalid or the packet is
        // empty.
        if (!ABTestingManager.isConfigValid()) {
            return;
        }

        byte[] packetBytes = RequestPacketBuilder.build();
        if (packetBytes == null || packetBytes.length == 0) {
            ABLog.error(TAG, "ABTesting requestContent=null");
            return;
        }

        String url = AnalyticsContext.getInstance().getAbUrl();
        ABLog.debug(TAG, "requestABTestingCode url=" + url);

        HttpRequest request = new HttpRequest("POST", url);
        // The whole packet goes out as raw body bytes under an empty name.
        request.addBytes("", packetBytes);
        // The async flag only selects which HttpManager method runs the request; in both cases the
        // callback receives the result.
        if (async) {
            ClientHolder.getInstance().executeAsync(request, callback);
        } else {
            ClientHolder.getInstance().executeAsyncDefault(request, callback);
        }
    }

    private static final String TAG = "ABTestingAPI";

}
