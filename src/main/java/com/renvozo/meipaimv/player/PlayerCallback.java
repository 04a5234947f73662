/*
 * Receives player start, stop, pause and resume, key codes, and size changes together with the
 * reporting MediaPlayer.
 */
package com.renvozo.meipaimv.player;

import com.renvozo.mtplayer.MediaPlayer;

public interface PlayerCallback {
    void onStart();

    void onStop();

    void onPause();

    void onResume();

    boolean onKeyEvent(int keyCode);

    void onSizeChanged(MediaPlayer player, int width, int height);
}
