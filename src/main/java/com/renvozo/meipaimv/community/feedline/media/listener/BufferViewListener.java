/*
 * Receives onShow and onHide, which BufferingController calls on the main thread.
 */
package com.renvozo.meipaimv.community.feedline.media.listener;

public interface BufferViewListener {
    void onShow();
    void onHide();
}
