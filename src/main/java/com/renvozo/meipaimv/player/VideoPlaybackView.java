/*
 * Extends PlaybackControl with what a view that plays a video offers: applying a pause, selection,
 * restoring and refreshing its player, state queries, and access to its player view, MediaBean and
 * visibility.
 */
package com.renvozo.meipaimv.player;

import android.view.View;

import com.renvozo.meipaimv.bean.MediaBean;

/**
 * 视频播放视图接口
 */
public interface VideoPlaybackView extends PlaybackControl {

    boolean applyPause(boolean isPause);

    void setSelected(boolean selected);

    boolean restorePlayer();

    boolean isIdle();

    void refresh();

    boolean isPlaying();

    boolean isPaused();

    boolean isLoading();

    boolean isTouchHandled();

    View getPlayerView();

    MediaBean getMediaBean();

    int getViewVisibility();
}
