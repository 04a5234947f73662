/*
 * Wraps an MTMediaPlayer behind the BasePlayer interface: it creates the native player lazily,
 * copies stored settings onto it and passes its callbacks on to the BasePlayer notify methods.
 * start() either resumes an existing player or goes through prepare(). prepare() can first resolve
 * the URL through a DataSourceResolver. When surface retry is enabled, prepare() also waits in 50
 * ms steps for the VideoDisplay surface before it sets the data source and calls prepareAsync.
 * Playback rate, volume, looping and auto-play are kept in fields, so a rebuilt player gets the
 * same settings. A Handler schedules the surface retry, the buffering timeout and display
 * refreshes.
 */
package com.renvozo.mtplayer.widget;

import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.renvozo.mtplayer.BasePlayer;
import com.renvozo.mtplayer.DataSourceResolver;
import com.renvozo.mtplayer.MTMediaPlayer;
import com.renvozo.mtplayer.MediaPlayer;
import com.renvozo.mtplayer.PlayerConfig;
import com.renvozo.mtplayer.internal.Logger;

public class VideoPlayerWidget extends BasePlayer
        implements DataSourceResolver.Callback, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.PlayerEventListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = VideoPlayerWidget.class.getSimpleName();

    /**
     * Bound to the Looper of the thread that creates the widget, so every delayed task posted here
     * (surface retry, buffering timeout, second refresh) runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Null until initPlayer runs and set back to null by releasePlayer; most methods copy it into
     * a local first and skip the native call when it is null.
     */
    private MTMediaPlayer mediaPlayer;
    /**
     * Optional; when set, prepare passes the URL through it and returns early until it reports
     * ready.
     */
    private DataSourceResolver dataSourceResolver;
    private VideoDisplay videoView;
    /**
     * 0: 稳定播放策略
     * 1: 快速启动策略
     * 2: 精确帧策略
     */
    private int bufferMode = 0;
    /**
     * Applied globally through native_setLogLevel only when initPlayer creates a player, so
     * setLogLevel affects players created afterwards.
     */
    private int logLevel = 8;
    private String dataSourceUrl;
    /**
     * Position in ms saved by onError and sought to in onPrepared, after which it is reset to -1;
     * a value of 0 or less means no seek, and neither step happens when bufferMode is 1.
     */
    private long savedPosition = -1;
    /**
     * 0 disables the buffering timeout; a positive value is the delay after a 0% buffering report
     * before retryTask reports error 806, unless a 100% report cancels it first.
     */
    private long retryDelayMs = 0;
    private float playbackRate = 1f;
    private float volume = 1.0f;
    /**
     * True while the last buffering report was in the range 0..99.
     */
    private boolean hasBufferProgress;
    private boolean looping = false;
    private boolean autoPlay = true;
    /**
     * Set when a refresh was requested without a surface; setDisplay and setSurface repeat the
     * refresh once a non-null target arrives.
     */
    private boolean refreshPending;
    /**
     * Set by onCompletion and cleared by prepare, stop and the resume branch of start; while true,
     * isPlaying reports false and start resumes instead of preparing again.
     */
    private boolean completed;

    /**
     * Gives the seek-complete, play-state and info listener fields to the native player; prepare
     * calls this just before it sets the data source.
     */
    private void attachListeners(MTMediaPlayer realPlayer) {
        if (null != realPlayer) {
            realPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
            realPlayer.setOnPlayStateChangeListener(mOnPlayStateChangeListener);
            realPlayer.setOnInfoListener(mOnInfoListener);
        }
    }

    /**
     * Writes decoder switches and buffering options for the current bufferMode and must run before
     * setDataSource in prepare. Each codec flag becomes 1 or 0 from PlayerConfig. Mode 1 sets all
     * three water marks to 0, the byte mark to 51200 and the buffering check interval to 150 ms.
     * Mode 2 uses a 262144-byte mark with exact seek. Any other value, including the default 0,
     * only enables exact seek.
     */
    private void applyOptions(MTMediaPlayer realPlayer) {
        realPlayer.setOption(4, "mediacodec-avc", PlayerConfig.isCodecEnabled(1) ? 1 : 0);
        realPlayer.setOption(4, "mediacodec-hevc", PlayerConfig.isCodecEnabled(2) ? 1 : 0);
        realPlayer.setOption(4, "lent-hevc", PlayerConfig.isCodecEnabled(3) ? 1 : 0);
        //快速起播策略
        if (1 == bufferMode) {
            realPlayer.setOption(1, "fpsprobesize", 0);
            realPlayer.setOption(4, "realtime-stream", 1);
            realPlayer.setOption(4, "first-high-water-mark-ms", 0);
            realPlayer.setOption(4, "next-high-water-mark-ms", 0);
            realPlayer.setOption(4, "last-high-water-mark-ms", 0);
            realPlayer.setOption(4, "high-water-mark-in-bytes", 50 * 1024);
            realPlayer.setOption(4, "buffering-check-per-ms", 150);
            realPlayer.setOption(4, "buffer-progress-frames", 5);
            //精确seek策略
        } else if (2 == bufferMode) {
            realPlayer.setOption(4, "first-high-water-mark-ms", 0);
            realPlayer.setOption(4, "next-high-water-mark-ms", 0);
            realPlayer.setOption(4, "last-high-water-mark-ms", 0);
            realPlayer.setOption(4, "high-water-mark-in-bytes", 256 * 1024);
            realPlayer.setOption(4, "exact-seek", 1);
        } else {
            realPlayer.setOption(4, "exact-seek", 1);
        }
    }

    /**
     * Creates a fresh native player and replays each stored setting through the public setters;
     * those setters now see a non-null mediaPlayer and pass the value on. A known VideoDisplay is
     * attached again and the five callbacks are bound. Called by prepare on first use and by
     * recreatePlayer.
     */
    private void initPlayer() {
        mediaPlayer = new MTMediaPlayer();
        MTMediaPlayer.native_setLogLevel(logLevel);
        setPlaybackRate(playbackRate);
        setVolume(volume);
        setLooping(looping);
        setAutoPlay(autoPlay);
        if (null != videoView) {
            setVideoView(videoView);
        }
        bindListeners();
    }

    private void bindListeners() {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Drops the three listener references that attachListeners hands over, so a later prepare
     * passes nulls, then calls resetListeners.
     */
    private void clearListeners() {
        mOnSeekCompleteListener = null;
        mOnPlayStateChangeListener = null;
        mOnInfoListener = null;
        resetListeners();
    }

    /**
     * Releases the native player on a separate thread so the caller does not wait for it, then
     * releases the resolver and clears mediaPlayer at once; the final local keeps the old instance
     * for that thread.
     */
    private void releasePlayer() {
        final MTMediaPlayer realPlayer = mediaPlayer;

        // retryTask is only ever posted when retryDelayMs is positive, so otherwise there is
        // nothing to cancel.
        if (retryDelayMs > 0) {
            handler.removeCallbacks(retryTask);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null != realPlayer) {
                    realPlayer.release();
                }
            }
        }, "MTMediaPlayer Release").start();

        if (null != dataSourceResolver) {
            dataSourceResolver.release();
        }

        mediaPlayer = null;
    }

    private void releaseView() {
        if (null != videoView) {
            videoView.release();
        }
    }

    /**
     * True when play state is 3, playback has completed, or the player reports playing;
     * refreshDisplay acts only in these cases.
     */
    private boolean isBusy() {
        return isStatePlaying() || isCompleted() || isPlaying();
    }

    /**
     * Does nothing beyond resolving and creating the player when no VideoDisplay is set. If
     * surface retry is on and the view has no surface, it reposts itself every 50 ms until a
     * surface exists or release cancels the task.
     */
    public void prepare() {
        if (dataSourceResolver != null) {
            dataSourceUrl = dataSourceResolver.resolve(dataSourceUrl, this);
            if (!dataSourceResolver.isReady()) {
                return;
            }
        }
        if (mediaPlayer == null) {
            initPlayer();
        }

        final MTMediaPlayer realPlayer = mediaPlayer;
        if (null != videoView) {
            if (PlayerConfig.isSurfaceRetryEnabled() && !videoView.hasSurface()) {
                Logger.warn(TAG, "retry: prepareAsync but surface is null");
                // Removing first keeps at most one retry queued even when prepare is called
                // repeatedly.
                handler.removeCallbacks(surfaceRetryTask);
                handler.postDelayed(surfaceRetryTask, 50);
            } else {
                attachListeners(realPlayer);
                // Reports 0% up front, which also arms the buffering timeout when retryDelayMs is
                // positive.
                onBufferingUpdate(this, 0);
                completed = false;
                applyOptions(realPlayer);
                videoView.setPlayer(this);
                realPlayer.setDataSource(dataSourceUrl);
                realPlayer.prepareAsync();
            }
        }
    }

    public void setPlaybackRate(float playbackRate) {
        final MTMediaPlayer realPlayer = mediaPlayer;
        this.playbackRate = playbackRate;
        if (null != realPlayer) {
            realPlayer.setPlaybackRate(playbackRate);
        }
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void seekTo(long timeMs) {
        seekToWithAccuracy(timeMs, false);
    }

    /**
     * accuracy is passed straight to the native seek; seekTo always passes false.
     */
    public void seekToWithAccuracy(long timeMs, boolean accuracy) {
        final MTMediaPlayer realPlayer = mediaPlayer;
        if (null != realPlayer) {
            long topMs = mediaPlayer.getDuration();
            // Keeps the target at least 300 ms before the end: with a 10000 ms duration, a request
            // for 9900 becomes 9700.
            if (timeMs > topMs - 300) {
                timeMs = topMs - 300;
            }
            realPlayer.seekTo(timeMs, accuracy);
        }
    }

    public void setDataSourceResolver(DataSourceResolver dataSourceResolver) {
        this.dataSourceResolver = dataSourceResolver;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Seeks back to the position saved by onError before listeners are told, except when
        // bufferMode is 1; the closing 100% report clears hasBufferProgress and cancels the
        // buffering timeout.
        if (1 != bufferMode && savedPosition > 0) {
            seekTo(savedPosition);
            savedPosition = -1;
        }

        notifyonPrepared();
        onBufferingUpdate(mediaPlayer, 100);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer,
                                  int percent) {
        // Any value outside 0..99 counts as fully buffered, e.g. -1 or 120 becomes 100 before it
        // is passed on.
        if (percent >= 0 && percent < 100) {
            hasBufferProgress = true;
        } else {
            hasBufferProgress = false;
            percent = 100;
        }
        if (retryDelayMs > 0 && percent == 0) {
            handler.postDelayed(retryTask, retryDelayMs);
        }

        if (retryDelayMs > 0 && percent == 100) {
            handler.removeCallbacks(retryTask);
        }
        notifyOnBufferingUpdate(percent);
    }

    /**
     * Stores the view and, if a player already exists, links it and passes on a known video size;
     * without a player, initPlayer does this later.
     */
    public void setVideoView(VideoDisplay videoView) {
        this.videoView = videoView;

        final MTMediaPlayer realPlayer = mediaPlayer;
        if (realPlayer != null) {
            this.videoView.setPlayer(this);
            if (realPlayer.getVideoWidth() > 0 &&
                    realPlayer.getVideoHeight() > 0) {
                this.videoView.setVideoSize(realPlayer.getVideoWidth(),
                        realPlayer.getVideoHeight());
            }
        }
    }

    public void setDataSourceUrl(String dataSourceUrl) {
        this.dataSourceUrl = dataSourceUrl;
    }

    public void setLooping(boolean looping) {
        final MTMediaPlayer realPlayer = mediaPlayer;
        this.looping = looping;
        if (null != realPlayer) {
            realPlayer.setLooping(looping);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer,
                           int framework_err,
                           int impl_err) {
        // Listeners see the error first; the widget handles it itself only when notifyOnError
        // returns false, and the method returns true either way.
        if (!notifyOnError(framework_err, impl_err)) {
            if (null != this.mediaPlayer &&
                    1 != bufferMode &&
                    this.mediaPlayer.getCurrentPosition() > 0) {
                // A positive position is kept so onPrepared can seek back after the rebuild; this
                // is skipped when bufferMode is 1.
                savedPosition = this.mediaPlayer.getCurrentPosition();
            }
            //错误802或807时重建播放器并重新播放
            if (802 == framework_err ||
                    807 == framework_err) {
                recreatePlayer();
                if (802 == framework_err) {
                    PlayerConfig.fallbackFlag = 1L;
                }
                start();
            }
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer,
                                   int width,
                                   int height) {
        if (null != videoView) {
            videoView.setVideoSize(width, height);
        }
        this.notifyOnVideoSizeChanged(width, height);
    }

    /**
     * 停止播放
     */
    public void stop() {
        final MTMediaPlayer realPlayer = mediaPlayer;
        completed = false;
        if (null != realPlayer) {
            realPlayer.stop();
        }
    }

    /**
     * 设置音量
     */
    public void setVolume(float vol) {
        final MTMediaPlayer realPlayer = mediaPlayer;
        this.volume = vol;
        if (null != realPlayer) {
            realPlayer.setAudioVolume(volume);
        }
    }

    /**
     * 设置创建播放器时的播放策略
     *
     * @param bufferMode 缓冲策略参数
     */
    public void setBufferMode(int bufferMode) {
        this.bufferMode = bufferMode;
    }

    /**
     * 重试延迟
     */
    public void setRetryDelay(long retryDelayMs) {
        this.retryDelayMs = retryDelayMs;
    }

    /**
     * 设置是否自动播放
     */
    public void setAutoPlay(boolean autoPlay) {
        final MTMediaPlayer realPlayer = mediaPlayer;
        this.autoPlay = autoPlay;
        if (null != realPlayer) {
            realPlayer.setAutoPlay(autoPlay);
        }
    }

    @Override
    public boolean onCompletion(MediaPlayer mp) {
        completed = true;
        return notifyOnCompletion();
    }

    public void start() {
        final MTMediaPlayer realPlayer = mediaPlayer;
        // When not completed (or no player exists) and not in play state 3, start goes through
        // prepare, and only if a URL is set; otherwise it resumes the existing player.
        if ((!completed || null == realPlayer) && !isStatePlaying()) {
            if (null != dataSourceUrl) {
                prepare();
            }
        } else {
            completed = false;
            // Clearing completed here lets isPlaying report true again after a resume.
            realPlayer.start();
        }
    }

    public void pause() {
        if (null != mediaPlayer) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        final MTMediaPlayer realPlayer = mediaPlayer;
        // Reports false after completion even if the native player still says it is playing.
        return !isCompleted() && null != realPlayer && realPlayer.isPlaying();
    }

    public boolean isActive() {
        final MTMediaPlayer realPlayer = mediaPlayer;
        if (null != realPlayer) {
            int state = realPlayer.getPlayState();
            // Any play state other than 0, 1 and 6 counts as active; no player means inactive.
            return state != 0 && state != 1 && state != 6;
        }
        return false;
    }

    public boolean isStatePlaying() {
        final MTMediaPlayer realPlayer = mediaPlayer;
        return null != realPlayer && realPlayer.getPlayState() == 3;
    }

    @Override
    public long getCurrentPosition() {
        final MTMediaPlayer realPlayer = mediaPlayer;
        return null != realPlayer ? realPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getVideoHeight() {
        final MTMediaPlayer realPlayer = mediaPlayer;
        return null != realPlayer ? realPlayer.getVideoHeight() : 0;
    }

    @Override
    public int getVideoWidth() {
        final MTMediaPlayer realPlayer = mediaPlayer;
        return null != realPlayer ? realPlayer.getVideoWidth() : 0;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isIdle() {
        final MTMediaPlayer realPlayer = mediaPlayer;
        if (null != realPlayer) {
            int state = realPlayer.getPlayState();
            // States 0 and 6, or no player, count as idle, so state 1 is neither idle nor active.
            return state == 6 || state == 0;
        }
        return true;
    }

    public long getDuration() {
        final MTMediaPlayer mp = mediaPlayer;
        return null != mp ? mp.getDuration() : 0;
    }

    public void release() {
        // Cancelling the queued surface retry first stops a later prepare from creating a new
        // player after release.
        handler.removeCallbacks(surfaceRetryTask);
        releaseView();
        releasePlayer();
        clearListeners();
    }

    /**
     * Builds a new player with the stored settings, releasing the current one first if there is
     * one.
     */
    public void recreatePlayer() {
        if (null != mediaPlayer) {
            releasePlayer();
        }
        initPlayer();
    }

    public boolean hasBufferProgress() {
        return hasBufferProgress;
    }

    public void markRefreshPending() {
        refreshPending = true;
    }

    /**
     * With a surface, forces a refresh now and again 50 ms later, and clears refreshPending only
     * after the second one. Without a surface, it marks the refresh as pending for setDisplay or
     * setSurface. Nothing happens unless isBusy() is true and a player exists.
     */
    public void refreshDisplay() {
        if (isBusy() && null != mediaPlayer) {
            if (null != videoView && videoView.hasSurface()) {
                mediaPlayer.requestForceRefresh();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The player may have been released during the 50 ms delay.
                        if (null != mediaPlayer) {
                            mediaPlayer.requestForceRefresh();
                        }
                        refreshPending = false;
                    }
                }, 50);

            } else {
                markRefreshPending();
            }
        }
    }

    /**
     * One shared instance, so the removeCallbacks calls in prepare and release cancel exactly what
     * was posted.
     */
    private final Runnable surfaceRetryTask = new Runnable() {
        @Override
        public void run() {
            prepare();
        }
    };

    // 缓冲超时后按错误806上报
    private Runnable retryTask = new Runnable() {
        // Goes through onError as 806, so listeners can handle it and the position is saved, but
        // the player is rebuilt only for 802 and 807.
        public void run() {
            onError(mediaPlayer, 806, 0);
        }
    };

    @Override
    public void setDisplay(SurfaceHolder sh) {
        final MTMediaPlayer mp = mediaPlayer;
        if (null != mp) {
            mp.setDisplay(sh);
            // A non-null holder finishes a refresh that refreshDisplay put off for lack of a
            // surface.
            if (refreshPending && null != sh) {
                refreshDisplay();
            }
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        final MTMediaPlayer mp = mediaPlayer;
        if (null != mp) {
            mp.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn, SurfaceHolder holder) {
        final MTMediaPlayer mp = mediaPlayer;
        if (null != mp) {
            mp.setScreenOnWhilePlaying(screenOn, holder);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        final MTMediaPlayer mp = mediaPlayer;
        if (null != mp) {
            mp.setSurface(surface);
            if (refreshPending && surface != null) {
                refreshDisplay();
            }
        }
    }
}
