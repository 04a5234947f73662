package com.renvozo.library.analytics;

/**
 * Analytics 日志监听器
 */
public interface LogListener {
    /**
     * 设备ID变化回调
     * @param id 设备标识
     * @param type 标识类型
     */
    void onIdChanged(String id, int type);
}
