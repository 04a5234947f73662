/*
 * Callbacks the proxy forwards for each video: the cache state on every update, and a bare signal
 * when caching stops.
 */
package com.danikula.videocache;

/**
 * Hears a cached video's progress and the end of its download after repeated errors.
 */
public interface CacheListener {

    void onCacheUpdated(NetworkUtils cacheInfo);

    void onCacheStopped();
}
