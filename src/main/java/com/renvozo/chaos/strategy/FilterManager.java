/*
 * Three static singletons are built when the class loads: the manager, a StrategyImpl and a
 * SpeedMonitorImpl. The manager keeps no state of its own; each instance getter forwards to the
 * static strategy, so its answers change only when the strategy's do. getMinDelay and
 * getReadTimeout both call getRetryDelay, and getMaxDelay and getConnectTimeout both call
 * getConnectRetryDelay, so each pair returns the same value for the same arguments.
 */
package com.renvozo.chaos.strategy;

/**
 * Holds the one strategy and the one speed monitor, and gives the player's network settings
 * from the strategy.
 */
public class FilterManager {
    private static final FilterManager instance = new FilterManager();
    private static final Strategy strategy = new StrategyImpl();
    private static final FilterConfig config = new SpeedMonitorImpl();

    public static FilterManager getInstance() {
        return instance;
    }

    public static Strategy getStrategy() {
        return strategy;
    }

    public static FilterConfig getConfig() {
        return config;
    }

    public int getMaxErrors() {
        return strategy.getRetryCount();
    }

    /**
     * Read timeout of a source after the given number of errors.
     */
    public long getMinDelay(boolean fastRequest, int errorCount) {
        return strategy.getRetryDelay(fastRequest, errorCount);
    }

    /**
     * Connect timeout of a source after the given number of errors.
     */
    public long getMaxDelay(boolean fastRequest, int errorCount) {
        return strategy.getConnectRetryDelay(fastRequest, errorCount);
    }

    public long getConnectTimeout(boolean fastRequest, int retryCount) {
        return strategy.getConnectRetryDelay(fastRequest, retryCount);
    }

    public long getReadTimeout(boolean fastRequest, int retryCount) {
        return strategy.getRetryDelay(fastRequest, retryCount);
    }

    /**
     * The strategy's bytes per download; the three getters below likewise forward its pre-download
     * queue, timeout and byte count.
     */
    public long getDefaultBufferSize() {
        return strategy.getDefaultBytesPerDownload();
    }

    public long getMaxQueueSize() {
        return strategy.getPreDownloadQueue();
    }

    public long getRequestTimeout() {
        return strategy.getPreDownloadTimeout();
    }

    public long getPreloadBufferSize() {
        return strategy.getPreDownloadBytes();
    }
}
