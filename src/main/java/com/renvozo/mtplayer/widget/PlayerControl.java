/*
 * Play, pause, position and seeking calls a controller makes on a player, with times in
 * milliseconds.
 */
package com.renvozo.mtplayer.widget;

/**
 * The player a MediaControllerView drives: play and pause, position and seeking.
 */
public interface PlayerControl {

    void start();

    void pause();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long timeMs);
}
