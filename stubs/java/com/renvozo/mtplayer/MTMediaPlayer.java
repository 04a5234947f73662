/*
 * Each callback of the wrapped android.media.MediaPlayer is sent on to the base class's listener
 * fields, with this object as the player. The play state changes only through setPlayState, which
 * tells the state listener only on a real change: setDataSource and errors set 0, prepareAsync 1,
 * prepared 2, start 3, completion 5, and stop and release 6. Auto-play starts only if the state is
 * still 2 after the prepared listener has run. The playback rate is applied only from state 2 on,
 * and duration and position read 0 before that.
 */
package com.renvozo.mtplayer;

import android.media.PlaybackParams;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for MTMediaPlayer, the maker's native (ijkplayer-like) video player, which can't be
 * had: the members the code calls, handing on to android.media.MediaPlayer. Options are kept but
 * have no effect; with auto-play (the default) playback starts once prepared.
 */
public class MTMediaPlayer extends MediaPlayer {

    private static int logLevel;

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private final Map<String, Object> options = new HashMap<>();
    private volatile int playState = 0;
    private boolean autoPlay = true;
    private float playbackRate = 1f;

    public MTMediaPlayer() {
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                setPlayState(2);
                applyPlaybackRate();
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(MTMediaPlayer.this);
                }
                if (autoPlay && playState == 2) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                setPlayState(5);
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(MTMediaPlayer.this);
                }
            }
        });
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return notifyError(what, extra);
            }
        });
        player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(MTMediaPlayer.this, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(MTMediaPlayer.this, percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(MTMediaPlayer.this, true);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(MTMediaPlayer.this, width, height);
                }
            }
        });
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    private boolean notifyError(int what, int extra) {
        setPlayState(0);
        return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
    }

    private void setPlayState(int state) {
        if (playState != state) {
            playState = state;
            if (mOnPlayStateChangeListener != null) {
                mOnPlayStateChangeListener.onPlayStateChange(this, state);
            }
        }
    }

    private void applyPlaybackRate() {
        if (playbackRate != 1f) {
            try {
                player.setPlaybackParams(new PlaybackParams().setSpeed(playbackRate));
            } catch (RuntimeException e) {
                // not every source can change its speed
            }
        }
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    /**
     * A source that can't be opened is reported through the error listener, as the native player
     * does.
     */
    public void setDataSource(String url) {
        try {
            player.setDataSource(url);
            setPlayState(0);
        } catch (Exception e) {
            notifyError(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void prepareAsync() {
        try {
            setPlayState(1);
            player.prepareAsync();
        } catch (IllegalStateException e) {
            notifyError(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        player.start();
        setPlayState(3);
    }

    /**
     * A paused player stays in play state 3 (started), the state the widget resumes from;
     * {@link #isPlaying()} tells playing from paused.
     */
    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
        setPlayState(6);
    }

    public void release() {
        player.release();
        setPlayState(6);
    }

    public boolean isPlaying() {
        return playState == 3 && player.isPlaying();
    }

    public int getPlayState() {
        return playState;
    }

    public long getDuration() {
        return playState >= 2 ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return playState >= 2 ? player.getCurrentPosition() : 0;
    }

    public void seekTo(long timeMs) {
        seekTo(timeMs, false);
    }

    public void seekTo(long timeMs, boolean accurate) {
        player.seekTo(timeMs, accurate ? android.media.MediaPlayer.SEEK_CLOSEST : android.media.MediaPlayer.SEEK_PREVIOUS_SYNC);
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setPlaybackRate(float rate) {
        playbackRate = rate;
        if (playState >= 2) {
            applyPlaybackRate();
        }
    }

    public void setAudioVolume(float volume) {
        player.setVolume(volume, volume);
    }

    /**
     * The native player redraws its last frame; android.media.MediaPlayer draws each frame itself.
     */
    public void requestForceRefresh() {
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn, SurfaceHolder holder) {
        player.setDisplay(holder);
        player.setScreenOnWhilePlaying(screenOn);
    }
}
