/*
 * Shows a VideoPlayer on a TextureView and relays the player's PlayerCallback events to an outer
 * callBack. Listeners set on the view are cached and pushed onto whichever player is current, so
 * bindListeners can reapply them when play creates or reclaims a player. release can park a
 * still-active player in the static PlayerHolder.player, and restoreFrom takes it back when the
 * next URL matches, which lets playback continue across views. The surface listener attaches and
 * detaches the player's Surface, finishes a start left pending by startPlayback, and runs a
 * VideoProgressReporter while a progress callback is set.
 */
package com.renvozo.meipaimv.community.feedline.player.core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.renvozo.chaos.dispatch.UrlResolver;
import com.renvozo.chaos.c.VideoRequest;
import com.renvozo.meipaimv.community.feedline.player.VideoProgressReporter;
import com.renvozo.meipaimv.player.PlayerCallback;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.meipaimv.player.PlayerToggleListener;
import com.renvozo.meipaimv.player.VideoPlayer;
import com.renvozo.meipaimv.player.callback.PlayerMarker;
import com.renvozo.meipaimv.player.callback.SizeChangeCallback;
import com.renvozo.meipaimv.util.UrlUtils;
import com.renvozo.mtplayer.MediaPlayer;
import com.renvozo.mtplayer.MediaPlayer.OnErrorListener;
import com.renvozo.mtplayer.MediaPlayer.PlayerEventListener;
import com.renvozo.mtplayer.MediaPlayer.OnPreparedListener;
import com.renvozo.mtplayer.MediaPlayer.OnSeekCompleteListener;

/**
 * 视频播放 TextureView，封装 VideoPlayer 的生命周期与事件回调。
 */
public class VideoPlayerTextureView extends TextureView implements PlayerCallback {

    /**
     * Null until play, and null again after releasePlayer or release(false); each getter and
     * setter checks for null.
     */
    private VideoPlayer mediaPlayer;
    private PlayerCallback callBack;
    /**
     * Kept so a player created later in play receives it as its cache config.
     */
    private UrlResolver dispatchCallBack;
    // callbacks
    private PlayerToggleListener startPlayListener;
    /**
     * Each listener below is stored even without a player and is reapplied by bindListeners.
     */
    private PlayerMarker releaseListener;
    private com.renvozo.meipaimv.player.callback.PlaybackCallback downloadProgressListener;
    private com.renvozo.meipaimv.player.callback.VisibilityCallback newMediaListener;
    private OnPreparedListener preparedListener;

    private PlayerEventListener completionListener;
    private OnErrorListener errorListener;
    private OnSeekCompleteListener seekCompleteListener;

    /**
     * Only stored by setOnPlayProgressListener; it takes effect at the next onStart or surface
     * creation.
     */
    private SizeChangeCallback playProgressCallback;

    /**
     * Wraps the current SurfaceTexture; null before the texture exists and after it is destroyed.
     */
    private Surface surface;
    private VideoProgressReporter progressReporter;

    /**
     * Set by startPlayback so the next available surface calls restartPlayback. It is cleared 50
     * ms after a restart with a surface, or when shouldRestart finds nothing to restart.
     */
    private boolean startPending = false;
    private AspectRatioLayouter layoutHelper;

    public VideoPlayerTextureView(Context context) {
        super(context);
        initView();
    }

    public VideoPlayerTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoPlayerTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    // init
    private void initView() {
        layoutHelper = new AspectRatioLayouter(this);
        setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // A player created before the texture existed gets its surface here.
                VideoPlayerTextureView.this.surface = new Surface(surface);
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(VideoPlayerTextureView.this.surface);
                }
                if (startPending) {
                    restartPlayback();
                }

                if (playProgressCallback != null) {
                    // The reporter is created here only when a progress callback exists and
                    // isPlaying is true; an existing reporter is always restarted.
                    if (isPlaying() && progressReporter == null && mediaPlayer != null) {
                        progressReporter = new VideoProgressReporter();
                    }
                }
                // An existing reporter is restarted with the current player, since surface
                // destruction stopped it.
                if (progressReporter != null) {
                    progressReporter.setPlayer(mediaPlayer);
                    progressReporter.setProgressCallback(playProgressCallback);
                    progressReporter.start();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                VideoPlayerTextureView.this.surface = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }

                if (progressReporter != null) {
                    progressReporter.stop();
                }
                setKeepScreenOn(false);
                // Returning true tells TextureView the SurfaceTexture may be released once this
                // returns.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /**
     * Returns true when isPaused, isCompleted or isPlaying holds; otherwise it also clears
     * startPending so that a later surface does not retry.
     */
    private boolean shouldRestart() {
        if (!(isPaused() || isCompleted() || isPlaying())) {
            startPending = false;
            return false;
        }
        return true;
    }

    @Override
    public void onStart() {
        // A reporter is created whenever a progress callback exists; the surface callback also
        // requires isPlaying.
        if (playProgressCallback != null) {
            if (progressReporter == null) {
                progressReporter = new VideoProgressReporter();
            }
        }

        if (progressReporter != null) {
            progressReporter.setPlayer(mediaPlayer);
            progressReporter.setProgressCallback(playProgressCallback);
            progressReporter.start();
        }
        setKeepScreenOn(true);

        if (callBack != null) {
            callBack.onStart();
        }
    }

    /**
     * A parked player with the same URL is reclaimed first; otherwise the parked player is
     * stopped. In either case setDataSource is then called on the resulting player, whose surface
     * may still be null until the texture is available.
     */
    public void play(VideoRequest videoRequest, String callerModule) {
        restoreFrom(videoRequest.getUrl());

        if (mediaPlayer == null) {
            mediaPlayer = new VideoPlayer(this);
            mediaPlayer.setCacheConfig(dispatchCallBack);
        } else {
            // A reused player must send its events back to this view.
            mediaPlayer.setPlayerListener(this);
        }
        bindListeners();

        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(videoRequest, callerModule);
        }

    }

    @Override
    public void onSizeChanged(MediaPlayer mp, int width, int height) {
        if (mp != null) {
            // The width and height arguments are ignored; the ratio comes from mp's video size,
            // which is why restoreFrom can pass 0, 0.
            layoutHelper.setRatio(mp.getVideoWidth(), mp.getVideoHeight());
        }
    }

    /**
     * Parks a non-idle player in PlayerHolder.player for restoreFrom. With keepHolderPlayer true,
     * this view keeps using the same player. Otherwise the view drops it, the player's listeners
     * are cleared and onPause is forwarded. An idle or absent player leaves the holder unchanged.
     */
    public void release(boolean keepHolderPlayer) {
        if (mediaPlayer != null && !mediaPlayer.isIdle()) {
            PlayerHolder.player = mediaPlayer;
            if (!keepHolderPlayer) {
                mediaPlayer = null;
                PlayerHolder.player.clearListeners();
                onPause();
            }
        }
    }

    @Override
    public boolean onKeyEvent(int key) {
        if (callBack != null) {
            callBack.onKeyEvent(key);
        }
        // The key is forwarded and reported as consumed even when no callback is set.
        return true;
    }

    public boolean restoreFrom(String url) {
        boolean restored = false;
        if (PlayerHolder.player != null) {
            // URLs are compared after UrlUtils.stripQuery; a null url never matches.
            boolean isSameUrl = url != null && UrlUtils.stripQuery(url).equals(UrlUtils.stripQuery(PlayerHolder.player.getUrl()));
            boolean isReleased = PlayerHolder.player.isIdle();
            restored = isSameUrl && !isReleased;
            if (restored) {
                mediaPlayer = PlayerHolder.player;
                mediaPlayer.setSurface(surface);
                mediaPlayer.setPlayerListener(this);
                onSizeChanged(mediaPlayer.getMediaPlayer(), 0, 0);
            } else {
                PlayerHolder.player.stopPlayback();
            }
            // The holder is emptied whether or not the player was reclaimed, so a parked player is
            // reclaimed at most once.
            PlayerHolder.player = null;
        }
        setKeepScreenOn(restored);
        return restored;
    }

    @Override
    public void onPause() {
        // Calls the static VideoPlayer.setPreSeek with 0 and null before forwarding the pause.
        VideoPlayer.setPreSeek(0L, null);
        if (callBack != null) {
            callBack.onPause();
        }
    }

    @Override
    public void onResume() {
        if (playProgressCallback != null) {
            // Reports percent 100 and position 0 straight to the progress callback on resume.
            playProgressCallback.onDimensionsChanged(100, 0);
        }
        if (callBack != null) {
            callBack.onResume();
        }
    }

    @Override
    public void onStop() {
        if (callBack != null) {
            callBack.onStop();
        }
    }

    public void resumePlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }


    /**
     * Toggles the player's pause state on each call and returns togglePause's result;
     * keep-screen-on is set to the negation of that result. Without a player it returns false and
     * changes nothing.
     */
    public boolean isPlaybackPaused() {
        boolean isPause = false;
        if (mediaPlayer != null) {
            boolean isPauseStatus = mediaPlayer.togglePause();
            isPause = !isPauseStatus;
            // 暂停时去掉保持屏幕常亮的标志，播放时设置
            setKeepScreenOn(isPause);
            isPause = isPauseStatus;
        }
        return isPause;
    }

    /**
     * Each accessor returns exactly the player method it calls, for example getDownloadSpeed
     * returns getBufferedPosition. Without a player they fall back to 0, null, an empty string,
     * false or {-1, -1}.
     */
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public String getDataSource() {
        return mediaPlayer != null ? mediaPlayer.getUrl() : null;
    }

    public long getDownloadSpeed() {
        return mediaPlayer != null ? mediaPlayer.getBufferedPosition() : 0;
    }

    public String getDownloadUrlHostIp() {
        return mediaPlayer != null ? mediaPlayer.getReferer() : "";
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public String getHttpServerRetryTimes() {
        return mediaPlayer != null ? mediaPlayer.getHeaders() : "";
    }

    @NonNull
    public AspectRatioLayouter getLayoutManager() {
        return layoutHelper;
    }

    public String getProxyDownloadExceptionRecord() {
        return mediaPlayer != null ? mediaPlayer.getSourceInfo() : null;
    }

    public boolean getProxyHasGzipData() {
        return mediaPlayer != null ? mediaPlayer.isProxyLoaded() : false;
    }

    public int[] getProxyRequestCounts() {
        return mediaPlayer != null ? mediaPlayer.getVideoSize() : new int[]{-1, -1};
    }

    public PlayerCallback getVideoPlayerCallBack() {
        return callBack;
    }

    /**
     * Stops and drops the player outright, unlike release, which parks it for reuse.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stopPlayback();
        }
        mediaPlayer = null;
        setKeepScreenOn(false);
    }

    public boolean isPlayerIdle() {
        // With no player the view counts as idle.
        return mediaPlayer != null ? mediaPlayer.isIdle() : true;
    }

    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    public boolean isCompleted() {
        return mediaPlayer != null ? mediaPlayer.isCompleted() : false;
    }

    public boolean isLooping() {
        return false;
    }

    public boolean isPaused() {
        return mediaPlayer != null ? mediaPlayer.isPaused() : false;
    }

    public boolean isBufferReady() {
        return mediaPlayer != null ? mediaPlayer.isBufferReady() : false;
    }

    public boolean isPreparing() {
        return mediaPlayer != null ? mediaPlayer.isPreparing() : false;
    }

    public boolean isPrepared() {
        return mediaPlayer != null ? mediaPlayer.isPrepared() : false;
    }

    /**
     * Marks a start as pending so the next surface creation calls restartPlayback; the player is
     * refreshed now if one exists.
     */
    public void startPlayback() {
        startPending = true;
        if (mediaPlayer != null) {
            mediaPlayer.forceRefresh();
        }
    }

    /**
     * 恢复播放。
     */
    public void restartPlayback() {
        if (!shouldRestart()) {
            return;
        }
        // Without a surface the start waits for onSurfaceTextureAvailable. With one, the player is
        // refreshed at once and again 50 ms later, after which the pending flag is cleared.
        if (mediaPlayer != null) {
            if (surface == null) {
                startPlayback();
            } else {
                mediaPlayer.forceRefresh();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            mediaPlayer.forceRefresh();
                        }
                        startPending = false;
                    }
                }, 50);
            }
        }
    }

    public void setDispatchCallBack(UrlResolver dispatchCallBack) {
        this.dispatchCallBack = dispatchCallBack;
        if (mediaPlayer != null) {
            mediaPlayer.setCacheConfig(dispatchCallBack);
        }
    }

    public void setDownloadProgressListener(com.renvozo.meipaimv.player.callback.PlaybackCallback downloadProgressListener) {
        this.downloadProgressListener = downloadProgressListener;
        if (mediaPlayer != null) {
            mediaPlayer.setUiListener(downloadProgressListener);
        }
    }

    /**
     * Not cached, so bindListeners does not reapply it when play creates a new player.
     */
    public void setIsNeedLoopingFlag(boolean isNeedLooping) {
        if (mediaPlayer != null) {
            mediaPlayer.setAutoReplay(isNeedLooping);
        }
    }

    public void setOnCompletionListener(PlayerEventListener listener) {
        this.completionListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setCompletionCallback(listener);
        }
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setErrorCallback(listener);
        }
    }

    public void setOnNewMediaListener(com.renvozo.meipaimv.player.callback.VisibilityCallback newMediaListener) {
        this.newMediaListener = newMediaListener;
        if (mediaPlayer != null) {
            mediaPlayer.setVisibilityListener(newMediaListener);
        }
    }

    public void setOnPlayProgressListener(SizeChangeCallback milliSecond) {
        this.playProgressCallback = milliSecond;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setPreparedCallback(listener);
        }
    }

    public void setOnReleaseListener(PlayerMarker listener) {
        this.releaseListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setDataListener(listener);
        }
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setSeekCompleteCallback(listener);
        }
    }

    public void setOnStartPlayListener(PlayerToggleListener listener) {
        this.startPlayListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setMediaController(listener);
        }
    }

    public void setVideoPlayerCallBack(PlayerCallback PlaybackCallback) {
        this.callBack = PlaybackCallback;
    }

    /**
     * Pushes every cached listener onto the current player; play calls it after a player is
     * created or reclaimed.
     */
    public void bindListeners() {
        setOnStartPlayListener(startPlayListener);
        setOnReleaseListener(releaseListener);
        setDownloadProgressListener(downloadProgressListener);
        setOnNewMediaListener(newMediaListener);
        setOnPreparedListener(preparedListener);
        setOnCompletionListener(completionListener);
        setOnErrorListener(errorListener);
        setOnSeekCompleteListener(seekCompleteListener);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(VideoPlayerTextureView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(VideoPlayerTextureView.class.getName());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize uses the ratio size only for an UNSPECIFIED spec; AT_MOST and EXACTLY
        // specs give the spec's own size.
        int finalWidth = getDefaultSize(layoutHelper.getRatioWidth(), widthMeasureSpec);
        int finalHeight = getDefaultSize(layoutHelper.getRatioHeight(), heightMeasureSpec);

        setMeasuredDimension(finalWidth, finalHeight);
    }

}
