/*
 * What a player screen's control bar must offer. A player is attached with setPlayer, and the
 * player then pushes play state and buffering into the view.
 */
package com.renvozo.mtplayer.widget;

import android.view.View;

/**
 * A player's controls: shown and hidden, play/pause state, playback and buffering progress.
 */
public interface ControllerView {

    void setPlayer(PlayerControl player);

    void show();

    void hide();

    void setShowing(boolean visible);

    void togglePlayPause();

    void updatePausePlay(boolean playing);

    /**
     * Buffered share of the media, given as a percentage.
     */
    void setBufferingPercent(int percent);

    void resetBuffering();

    void setProgressEnabled(boolean enabled);

    void setTouchListener(View.OnTouchListener listener);
}
