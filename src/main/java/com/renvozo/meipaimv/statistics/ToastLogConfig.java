/*
 * Holds two logging switches: the toast-log flag, stored as SP_KEY_ENABLE_TOAST_LOG in the
 * STATISTICS_CONFIG preferences, and a statistics-log check that is true in the alpha environment
 * or when debug flags are on.
 */
package com.renvozo.meipaimv.statistics;

import com.renvozo.library.util.prefs.SharedPrefsUtils;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.util.debug.DebugFlags;

/**
 * 日志上报属性管理
 */
public class ToastLogConfig {

    /**
     * 设置toast日志是否可用
     *
     * @param enabled
     */
    public static void setToastLogEnabled(final boolean enabled) {
        SharedPrefsUtils.putBoolean("STATISTICS_CONFIG", "SP_KEY_ENABLE_TOAST_LOG", enabled);
    }

    /**
     * 是否收集toast日志
     *
     * @return true:收集
     */
    public static boolean isToastLogEnabled() {
        // Returns false until setToastLogEnabled has stored a value.
        return SharedPrefsUtils.getBoolean("STATISTICS_CONFIG", "SP_KEY_ENABLE_TOAST_LOG", false);
    }

    /**
     * 是否开启数据统计日志
     *
     * @return
     */
    public static boolean isLogEnabled() {
        return ApplicationConfigure.isAlphaEnvironment()
                || DebugFlags.isDebugEnabled();
    }
}
