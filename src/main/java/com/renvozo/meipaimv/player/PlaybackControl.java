/*
 * Declares the stop, start and pause-if-playing operations that a player component offers.
 */
package com.renvozo.meipaimv.player;

/**
 * 播放控制接口
 */
public interface PlaybackControl {

    void stop();

    boolean start();

    boolean pauseIfPlaying();

}
