package com.renvozo.pushkit;

/**
 * 返回回调
 */
public interface ResultCallback {
    /**
     * 返回整型结果
     */
    void onResult(int response);
}
