package com.renvozo.meipaimv;

/**
 * 用于软件调试模式的配置
 */

public final class DebugFlags {

    /**
     * 调试模式
     */
    public static final boolean debugEnabled = Boolean.parseBoolean("false");

}
