package com.renvozo.mtplayer;

/**
 * Stand-in for the global settings of the maker's native player (which can't be had). The
 * stand-in decodes through android.media.MediaPlayer, so no hardware decoder option (1 AVC, 2 HEVC,
 * 3 the lent HEVC decoder) is on, and prepare does not wait for a surface. fallbackFlag is set
 * after a decoder failure.
 */
public final class PlayerConfig {

    public static volatile long fallbackFlag = 0L;

    private PlayerConfig() {
    }

    public static boolean isCodecEnabled(int codec) {
        return false;
    }

    public static boolean isSurfaceRetryEnabled() {
        return false;
    }
}
