package com.renvozo.library.abtesting;

/**
 * AB分流结果回调
 */
public interface AbCodeCallback {

    /**
     * AB 分流码更新后的回调
     * @param abCode 分流码
     */
    void onCodesReceived(String abCode);
}
