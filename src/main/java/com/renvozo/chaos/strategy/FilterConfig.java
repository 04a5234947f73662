/*
 * Declares the contract only; FilterManager backs it with one SpeedMonitorImpl, so every caller of
 * FilterManager.getConfig shares the same records, stats and key-value pairs.
 */
package com.renvozo.chaos.strategy;

/**
 * What the bitrate filters read: the recent download speed, per-url H.265 results, and values set
 * per video by ChaosManager.setFilterConfig (the url a video last played from).
 */
public interface FilterConfig {

    int getUrlCount();

    void addRecord(int bytes, long millis);

    void recordResult(String url, String codec);

    /**
     * {H.265 successes, H.265 failures} of a url.
     */
    int[] getUrlStats(String url);

    int getDownloadSpeed();

    void put(String key, String value);

    /**
     * The value set for the key, or "" when none is.
     */
    String get(String key);
}
