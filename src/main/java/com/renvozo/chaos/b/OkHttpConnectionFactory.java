/*
 * Creates OkHttpConnection instances that share this factory's DNS resolver, and checks
 * connectivity through the stored Context.
 */
package com.renvozo.chaos.b;

import android.content.Context;

import com.renvozo.chaos.util.NetworkUtils;

import okhttp3.Dns;

public class OkHttpConnectionFactory implements ConnectionFactory {

    private Context context;

    /**
     * Passed to each new connection; while it is null, connections do not register their own Dns
     * hook.
     */
    private Dns dns;

    public OkHttpConnectionFactory(Context context) {
        this.context = context;
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    @Override
    public HttpConnection createConnection() {
        return new OkHttpConnection(dns);
    }

}
