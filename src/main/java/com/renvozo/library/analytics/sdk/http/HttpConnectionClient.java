/*
 * Plain HTTP client that opens an HttpURLConnection for the URL and delegates the request to
 * HttpClient.execute. When the connection cannot be opened, it returns the failed HttpResponse
 * without attempting the request.
 */
package com.renvozo.library.analytics.sdk.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpConnectionClient extends HttpClient {

    /**
     * When non-null, this connection is returned for every request and the url argument is
     * ignored.
     */
    @VisibleForTesting
    private HttpURLConnection connection;

    @Nullable
    private HttpURLConnection openConnection(String url, HttpResponse response) {
        try {
            return connection != null
                    ? connection
                    : (HttpURLConnection)new URL(url).openConnection();
        } catch (IOException e) {
            response.statusCode = -1;
            response.errorCode = 2;
        }
        return null;
    }

    @Override
    public HttpResponse get(@NonNull String url) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection connection = openConnection(url, response);
        if (connection != null) {
            response = execute("GET", response, connection, null);
        }
        return response;
    }

    @Override
    public HttpResponse post(@NonNull String url, byte[] data) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection connection = openConnection(url, response);
        if (connection != null) {
            response = execute("POST", response, connection, data);
        }
        return response;
    }
}
