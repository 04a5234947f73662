/*
 * Mirrors the screen's lifecycle (start, resume, pause, stop, destroy) and reports list changes
 * upward: position and range changes, item updates, playback state, messages, refresh toggling,
 * lock and mute. onItemUpdated and onStateUpdated take a @NonNull MediaData, so implementations
 * may read it without a null check.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.contract;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

/**
 * What the media list (MediaPresenter) tells the detail screen.
 */
public interface MediaUiCallbacks {

    void onShow();

    void onHide();

    void onPositionChanged(int position);

    void onRangeChanged(int start, int itemCount);

    void onItemUpdated(int currentPosition, int changedPosition, @NonNull MediaData mediaData);

    void onMessage(String message);

    void onToggle(boolean refreshing);

    void onStateUpdated(boolean noPlayback, int prev, int current, @NonNull MediaData mediaData);

    void setLocked(boolean locked);

    void setMuted(boolean silent);

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    void onRefresh();

    void onDestroy();

    void onCurrentMediaDeleted();
}
