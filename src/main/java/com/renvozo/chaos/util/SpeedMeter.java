/*
 * Adds up byte counts and elapsed milliseconds across calls, and reports a speed only once the
 * summed time passes the interval; it then starts a new window.
 */
package com.renvozo.chaos.util;

public class SpeedMeter {

    private int mIntervalMs = 1000;
    private int mTotalBytes = 0;
    private long mTotalTime = 0;

    public SpeedMeter() {
        this(1000);
    }

    public SpeedMeter(int intervalMs) {
        mIntervalMs = intervalMs;
    }

    public int recordAndComputeSpeed(int bytes, long elapsedTime) {
        int speed = -1; // -1 until the interval has elapsed
        mTotalBytes += bytes;
        mTotalTime += elapsedTime;

        // The test is strictly greater, so with the default 1000 a total of exactly 1000 ms still
        // returns -1. A total of 120000 bytes over 1200 ms gives calcSpeed 97 and resets both
        // totals.
        if (mTotalTime > mIntervalMs) {
            speed = UrlUtils.calcSpeed(mTotalBytes, mTotalTime);
            ChaosLog.logDebug("downloadSpeed " + mTotalBytes + " " + mTotalTime + " " + speed);
            mTotalTime = 0;
            mTotalBytes = 0;
        }

        return speed;
    }
}
