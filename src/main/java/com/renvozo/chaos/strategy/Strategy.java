/*
 * Interface only; FilterManager holds the one StrategyImpl and turns getRetryDelay into the read
 * timeout, getConnectRetryDelay into the connect timeout and the pre-download getters into queue,
 * timeout and buffer sizes.
 */
package com.renvozo.chaos.strategy;

import android.content.Context;

import com.renvozo.chaos.b.ConnectionFactory;
import com.renvozo.chaos.dispatch.model.Bitrate;
import com.renvozo.chaos.dispatch.model.MediaSource;

/**
 * The bitrate strategy: its server config, the bitrate it picks for each source, and the timeouts,
 * retries and buffer sizes of the player's network.
 */
public interface Strategy {

    void init(Context context, ConnectionFactory defaultConnection, boolean isLocalBestSourceService, String abCodes);

    /**
     * Points each source at the bitrate that fits the measured speed (kbit/s).
     */
    void updateBitrates(int speedKbs, int h265Result, MediaSource[] sources, int[] codecIndexes);

    /**
     * Points each source at the file of the given bitrate.
     */
    void matchBitrate(Bitrate bitrate, MediaSource[] sources);

    String getVideoCoding();

    /**
     * FilterManager passes a source's error count here as retryCount.
     */
    long getRetryDelay(boolean fastRequest, int retryCount);

    long getConnectRetryDelay(boolean fastRequest, int retryCount);

    int getDefaultBufferFrames();

    long getDefaultBytesPerDownload();

    /**
     * FilterManager.getMaxErrors returns this value unchanged.
     */
    int getRetryCount();

    long getPreDownloadBytes();

    long getPreDownloadTimeout();

    int getPreDownloadQueue();
}
