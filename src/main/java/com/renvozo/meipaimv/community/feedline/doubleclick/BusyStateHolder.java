/*
 * Flag interface for marking that a like request is in progress.
 */
package com.renvozo.meipaimv.community.feedline.doubleclick;

public interface BusyStateHolder {
    /**
     * 用于标记点赞请求正在执行中，设置该标记后，此时不会响应双击行为。
     * 当点赞请求完成时，应当释放该标记。
     */
    void setBusy(boolean busy);

    boolean isBusy();
}
