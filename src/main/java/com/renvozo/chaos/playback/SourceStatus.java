/*
 * Per-source state for SourceSelector: an error count, the latest speed from its own SpeedMeter,
 * and the run of consecutive slow readings.
 */
package com.renvozo.chaos.playback;

import com.renvozo.chaos.util.SpeedMeter;

/**
 * 一般信息
 */
public class SourceStatus {
    /**
     * 错误数
     */
    public int errorCount;
    /**
     * 最近一次测速结果
     */
    public int retryDelay;
    /**
     * 慢源累计值
     */
    public int slowCount;
    public SpeedMeter retryPolicy;

    public SourceStatus() {
        errorCount = 0;
        retryDelay = 0;
        slowCount = 0;
        retryPolicy = new SpeedMeter();
    }
}
