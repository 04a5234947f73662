package com.renvozo.library.analytics;

/**
 * Receives the result of each upload.
 */
public interface EventCallback {
    /**
     * 上报回调
     * @param statusCode 状态码
     * @param message 消息体
     * @param cost 耗时
     * @param isConnectable 为能连接
     * @param errorCode 错误码
     */
    void onEvent(int statusCode, String message, double cost, boolean isConnectable, int errorCode);
}
