/*
 * Callback contract only; each method gets the request's url, so one listener can serve many
 * requests.
 */
package com.renvozo.download.http.stats;

import java.net.InetAddress;

/**
 * Receives the timing and connection statistics of HTTP requests.
 */
public interface StatsListener {

    void onConnection(String url, InetAddress address, int port);

    void onRequestError(String url, Exception e);

    void onRequestFinished(String url, float durationMs);
}
