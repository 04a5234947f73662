/*
 * Reports the remote address and port that served each request. The route's socket address is read
 * from the chain's connection before the request is forwarded. The listener is told only after a
 * response returns, so a call that throws reports nothing.
 */
package com.renvozo.download.resume.interceptor;

import java.io.IOException;
import java.net.InetSocketAddress;

import com.renvozo.download.http.stats.StatsListener;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class ConnectionInfoInterceptor implements Interceptor {

    private StatsListener listener;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The URL stays null when the request or its URL is missing, and the listener is still
        // called with that null.
        String url = null;
        Request request = chain.request();
        if(request != null && request.url() != null){
            url = request.url().toString();
        }
        Connection connection = chain.connection();
        Route route = connection.route();
        InetSocketAddress address = route.socketAddress();
        Response res = chain.proceed(request);
        if(listener != null) {
            listener.onConnection(url, address.getAddress(), address.getPort());
        }
        return res;
    }

}
