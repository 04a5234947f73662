/*
 * Declares paired no-argument callbacks, onAttach and onDetach, with no results.
 */
package com.renvozo.meipaimv.community.feedline.media.listener;

public interface PlayControlListener {
    void onAttach();
    void onDetach();
}
