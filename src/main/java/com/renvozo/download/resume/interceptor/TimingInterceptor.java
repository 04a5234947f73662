/*
 * Measures the wall time of each call through the rest of the chain with System.nanoTime and
 * reports it to the listener in milliseconds. Failures are also reported and then rethrown
 * unchanged. The finally block runs on both paths, so a failed request produces onRequestError
 * followed by onRequestFinished.
 */
package com.renvozo.download.resume.interceptor;

import java.io.IOException;

import com.renvozo.download.http.stats.StatsListener;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimingInterceptor implements Interceptor {

    private StatsListener listener;

    @Override
    public Response intercept(Chain chain) throws IOException {
        long startNs = System.nanoTime();
        // Declared outside the try so the catch and finally blocks can read its URL. It stays null
        // if chain.request() throws.
        Request request = null;
        try {
            request = chain.request();
            return chain.proceed(request);
        } catch (Exception e){
            if(listener != null) {
                String url = null;
                if(request != null && request.url() != null){
                    url = request.url().toString();
                }
                listener.onRequestError(url, e);
            }
            throw e;
        }finally {
            long endNs = System.nanoTime();
            if(listener != null) {
                String url = null;
                if(request != null && request.url() != null){
                    url = request.url().toString();
                }
                // Nanoseconds are divided by 1e6, so 2,500,000 ns becomes 2.5 ms.
                listener.onRequestFinished(url, (float) ((endNs - startNs)/1e6));
            }
        }
    }

}
