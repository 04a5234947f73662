/*
 * Public fields hold the server's values and are read directly with no checks; the helper methods
 * only interpret strategyMode, retryStrategy, videoCoding and timeRange. The four NetworkConfig
 * objects exist from the start, so callers see them non-null unless a field is reassigned.
 */
package com.renvozo.chaos.strategy;

import com.renvozo.chaos.StrategyUrls;

/**
 * The strategy server's config; until it arrives, these defaults (0 means the callers' own
 * defaults).
 */
public class StrategyConfig {
    /**
     * Measured speed is divided by it before it is compared with the bitrates.
     */
    public int speedRate = 1;
    /**
     * 0: bitrates switched only for H.265 or low speed (speed-limited); 1: the bitrate nearest to
     * the speed, below it first (adaptive).
     */
    public int strategyMode = 1;
    public String videoCoding = "H264";
    public int h265Retry = 0;
    public boolean h265HardDecoding = false;
    public boolean h264HardDecoding = false;
    public long connectTimeout = 0;
    public long socketTimeout = 0;
    public NetworkConfig defaultNetwork = new NetworkConfig();
    public NetworkConfig highNetwork = new NetworkConfig();
    public NetworkConfig defaultNormalNetwork = new NetworkConfig();
    public NetworkConfig highNormalNetwork = new NetworkConfig();

    public boolean supportsH265() {
        return StrategyUrls.isH265(videoCoding);
    }

    public boolean isSpeedLimited() {
        // Any mode other than 0 or 1 makes both isSpeedLimited and isAdaptive false.
        return strategyMode == 0;
    }

    public boolean isAdaptive() {
        return strategyMode == 1;
    }

    @Override
    public String toString() {
        return "StrategyConfig{mode " + strategyMode + ", speedRate " + speedRate + ", " + videoCoding + ", h265Retry " + h265Retry + "}";
    }

    /**
     * Timeouts, retries, buffer and pre-download sizes of one network kind; timeRange "h1-h2" is
     * its peak hours (h1 inclusive, h2 exclusive).
     */
    public static class NetworkConfig {
        public int bufferFrames = 0;
        public long bytesDownloadOnce = 0;
        public long connectTimeout = 0;
        public long socketTimeout = 0;
        public int retry = 0;
        /**
         * 0 fixed delay, 1 shrinking, 2 growing.
         */
        public int retryStrategy = 0;
        public String timeRange = "";
        public long preDownloadBytes = 0;
        public int preDownloadQueue = 0;
        public long preDownloadTimeout = 0;

        /**
         * Any retryStrategy other than 0 or 1, such as 2, makes both isFixedRetry and
         * isShrinkRetry false.
         */
        public boolean isFixedRetry() {
            return retryStrategy == 0;
        }

        public boolean isShrinkRetry() {
            return retryStrategy == 1;
        }

        public boolean containsHour(int hour) {
            // A null range becomes an empty array and the default "" splits into one empty piece,
            // so both give false, as does any text that does not split into exactly two pieces.
            String[] range = timeRange == null ? new String[0] : timeRange.split("-");
            if (range.length != 2) {
                return false;
            }
            try {
                int from = Integer.parseInt(range[0].trim());
                int to = Integer.parseInt(range[1].trim());
                // When from is greater than to the range wraps past midnight: "22-6" holds 23 and
                // 2 but not 6 or 12, while "8-20" holds 8 to 19 and "8-8" holds no hour.
                return from <= to ? hour >= from && hour < to : hour >= from || hour < to;
            } catch (NumberFormatException e) {
                // Pieces that are not whole numbers, such as "8am", count as outside the range.
                return false;
            }
        }
    }
}
