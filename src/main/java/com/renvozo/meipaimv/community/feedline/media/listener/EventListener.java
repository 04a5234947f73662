/*
 * Declares a single no-argument callback, onEvent, with no result.
 */
package com.renvozo.meipaimv.community.feedline.media.listener;

public interface EventListener {
    void onEvent();
}
