/*
 * Receives playback progress as a position and a percent with a start flag, plus a finish signal.
 */
package com.renvozo.meipaimv.player.callback;

/***
 * For Player events
 */
public interface PlaybackCallback {
    void onProgress(int position, float percent, boolean start);

    void onFinished();
}
