/*
 * Holds one listener field for each kind of event, and each setter replaces its field. Display,
 * surface, position and video size are left to subclasses. The fields are protected, so subclasses
 * read them directly when they send on a wrapped player's events.
 */
package com.renvozo.mtplayer;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Stand-in for the player API of the maker's native video player (libmtplayer), which can't be
 * had: the listener types and the members the code calls. MTMediaPlayer implements it on
 * android.media.MediaPlayer; BasePlayer is the base of players built around one.
 */
public abstract class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    /**
     * Hears the end of playback; true when the completion was handled.
     */
    public interface PlayerEventListener {
        boolean onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp, boolean result);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    /**
     * Play states: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 6 stopped.
     */
    public interface OnPlayStateChangeListener {
        void onPlayStateChange(MediaPlayer mp, int state);
    }

    protected OnPreparedListener mOnPreparedListener;
    protected PlayerEventListener mOnCompletionListener;
    protected OnErrorListener mOnErrorListener;
    protected OnInfoListener mOnInfoListener;
    protected OnBufferingUpdateListener mOnBufferingUpdateListener;
    protected OnSeekCompleteListener mOnSeekCompleteListener;
    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    protected OnPlayStateChangeListener mOnPlayStateChangeListener;

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(PlayerEventListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        mOnPlayStateChangeListener = listener;
    }

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void setSurface(Surface surface);

    public abstract void setScreenOnWhilePlaying(boolean screenOn);

    public abstract void setScreenOnWhilePlaying(boolean screenOn, SurfaceHolder holder);

    public abstract long getCurrentPosition();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();
}
