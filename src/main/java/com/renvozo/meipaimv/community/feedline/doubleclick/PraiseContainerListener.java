package com.renvozo.meipaimv.community.feedline.doubleclick;

import android.view.ViewGroup;

/**
 * 当一个双击点赞动画需要显示时，请求将动画置于对应的视图中
 */
public interface PraiseContainerListener {
    /**
     * 当一个双击点赞动画需要显示时，请求将动画置于对应的视图中
     * @param praiseContainer 显示动画的容器
     */
    void onContainerReady(ViewGroup praiseContainer);
}
