/*
 * Produces a new HttpUrlConnection for each request.
 */
package com.renvozo.chaos.b;

import android.content.Context;

import com.renvozo.chaos.util.NetworkUtils;

public class HttpUrlConnectionFactory implements ConnectionFactory {

    private Context context;

    public HttpUrlConnection createHttpUrlConnection() {
        return new HttpUrlConnection();
    }

    @Override
    public boolean isNetworkAvailable() {
        // A null context makes this report the network as available without checking.
        return context == null ? true : NetworkUtils.isNetworkAvailable(context);
    }

    @Override
    public HttpConnection createConnection() {
        return createHttpUrlConnection();
    }
}
