package com.renvozo.mtplayer;

/**
 * Stand-in for the base of the maker's player widgets (from the native player's library, which
 * can't be had): hands a wrapped player's events on to the listeners set on the widget.
 */
public abstract class BasePlayer extends MediaPlayer {

    protected void notifyonPrepared() {
        OnPreparedListener listener = mOnPreparedListener;
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    protected void notifyOnBufferingUpdate(int percent) {
        OnBufferingUpdateListener listener = mOnBufferingUpdateListener;
        if (listener != null) {
            listener.onBufferingUpdate(this, percent);
        }
    }

    /**
     * True when a listener handled the error.
     */
    protected boolean notifyOnError(int what, int extra) {
        OnErrorListener listener = mOnErrorListener;
        return listener != null && listener.onError(this, what, extra);
    }

    protected boolean notifyOnCompletion() {
        PlayerEventListener listener = mOnCompletionListener;
        return listener != null && listener.onCompletion(this);
    }

    protected void notifyOnVideoSizeChanged(int width, int height) {
        OnVideoSizeChangedListener listener = mOnVideoSizeChangedListener;
        if (listener != null) {
            listener.onVideoSizeChanged(this, width, height);
        }
    }

    protected void resetListeners() {
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnBufferingUpdateListener = null;
        mOnVideoSizeChangedListener = null;
    }
}
