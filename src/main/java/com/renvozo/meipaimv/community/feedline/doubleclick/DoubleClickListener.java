package com.renvozo.meipaimv.community.feedline.doubleclick;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * 双击处理接口，将双击事件拆分出来进行处理
 */
public interface DoubleClickListener {
    /**
     * 处理双击事件
     * @param execCommand 被双击的View
     * @param focusView 绑定在被双击View上的View
     */
    void onDoubleClick(@NonNull View execCommand, @Nullable View focusView);
}
