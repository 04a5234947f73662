/*
 * Callbacks that report player state (play, pause, buffering, position) and cache progress, reads
 * and total length to a video source.
 */
package com.renvozo.chaos.c;

public interface PlaybackListener {

    void onCacheProgress(long scr, int percent, int cacheDuration);

    void onProgress(long position, long duration);

    void onPlay();

    void onBufferingStart(long position);

    void onCacheRead(long position, long count);

    void onPause();

    void onBufferingEnd();

    void onCacheLength(long totalLength);
}
