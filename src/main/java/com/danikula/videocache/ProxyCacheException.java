/*
 * The checked base failure of the caching proxy; the dispatch and preload exceptions extend it, so
 * one catch covers them all.
 */
package com.danikula.videocache;

/**
 * A failure of the caching proxy: reading the source, the cache file or the request.
 */
public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
