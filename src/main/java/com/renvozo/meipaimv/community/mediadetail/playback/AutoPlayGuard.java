/*
 * Keeps one static auto-play flag shared by the whole process: false at class load and after
 * reset, otherwise the last value given to setEnabled.
 */
package com.renvozo.meipaimv.community.mediadetail.playback;

/**
 * 全局的自动播放控制标记
 */
public class AutoPlayGuard {
    private static boolean enabled = false;

    public static void reset() {
        enabled = false;
    }

    public static void setEnabled(boolean enabled) {
        AutoPlayGuard.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
