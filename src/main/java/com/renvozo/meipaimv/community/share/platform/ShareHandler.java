package com.renvozo.meipaimv.community.share.platform;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;

/**
 * 分享Handler接口
 */
public interface ShareHandler {
    /**
     * 分享
     *
     * @param launchParams 分享参数
     */
    void share(@NonNull ShareLaunchParams launchParams);

    /**
     * 停止分享运行中的事件
     */
    void cancel();
}
