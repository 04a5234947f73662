/*
 * Declares callbacks taking a VideoPlaybackView and a bare play-start notice.
 */
package com.renvozo.meipaimv.community.feedline.media.listener;

import com.renvozo.meipaimv.player.VideoPlaybackView;

public interface PlayerListener {
    void onPlayerSet(VideoPlaybackView player);

    void onPlayStart();
}
