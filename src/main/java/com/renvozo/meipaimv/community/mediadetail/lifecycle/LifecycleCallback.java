/*
 * Lists the visibility, show/hide, resume/pause/stop/destroy and release hooks that a component
 * implements to follow its host's lifecycle.
 */
package com.renvozo.meipaimv.community.mediadetail.lifecycle;

public interface LifecycleCallback {
    void onPageVisibilityChanged(boolean isFront);

    void onScreenVisibilityChanged(boolean isFront);

    void onUserVisibilityChanged(boolean visibleToUser);

    void onShow();

    void onHide();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * 释放资源
     */
    void release();
}
