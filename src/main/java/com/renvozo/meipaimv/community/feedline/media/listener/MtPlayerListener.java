/*
 * Declares one callback that is handed a MediaPlayer instance.
 */
package com.renvozo.meipaimv.community.feedline.media.listener;

import com.renvozo.mtplayer.MediaPlayer;

public interface MtPlayerListener {
    void onMtPlayerReady(MediaPlayer mediaPlayer);
}
