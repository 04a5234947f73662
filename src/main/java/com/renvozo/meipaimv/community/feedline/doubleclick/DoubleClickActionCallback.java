package com.renvozo.meipaimv.community.feedline.doubleclick;

import android.support.annotation.Nullable;
import android.view.View;

/**
 * 用于设置双击时的数据获取和处理方法
 */
public interface DoubleClickActionCallback {
    /**
     * 将双击对应的数据标记为已点赞
     * @param tag 绑定在被双击View上的View
     * */
    void markLiked(@Nullable View tag);

    /**
     * 双击的View对应的数据状态
     */
    boolean isLiked(@Nullable View tag);
}
