/*
 * Plays one video at a time through an MTMediaPlayer and turns network URLs into cache-proxy URLs
 * before preparing them. A caller sets its callbacks and a Surface, then calls setDataSource. A
 * local path is prepared at once. A network request goes to a shared single-thread executor that
 * keeps only the latest request and hands it to the main-thread PlayerHandler, which resolves the
 * proxy URL and calls prepareAsync. Native callbacks update playState, targetState and the
 * prepared/preparing flags, then forward to the caller's callbacks, often via handler messages.
 * stopPlayback clears listeners and state, and the native player is released on a separate thread
 * pool.
 */
package com.renvozo.meipaimv.player;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.webkit.URLUtil;

import com.renvozo.chaos.ChaosManager;
import com.renvozo.chaos.c.CachedVideoSource;
import com.renvozo.chaos.c.VideoRequest;
import com.renvozo.chaos.c.VideoSource;
import com.renvozo.chaos.dispatch.UrlResolver;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.optimus.log.LogManager;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.player.callback.PlaybackCallback;
import com.renvozo.meipaimv.player.callback.PlayerMarker;
import com.renvozo.meipaimv.player.callback.VisibilityCallback;
import com.renvozo.meipaimv.util.AudioUtils;
import com.renvozo.meipaimv.util.MediaUrlUtils;
import com.renvozo.meipaimv.util.MobileNetUtils;
import com.renvozo.meipaimv.util.StoragePathUtil;
import com.renvozo.meipaimv.util.StorageUtils;
import com.renvozo.meipaimv.util.VideoCacheUtil;
import com.renvozo.meipaimv.util.debug.DebugFlags;
import com.renvozo.meipaimv.util.watchdog.PlayerWatchDog;
import com.renvozo.mtplayer.MTMediaPlayer;
import com.renvozo.mtplayer.MediaPlayer;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基于 MTMediaPlayer 的视频播放器，网络视频经缓存代理后播放
 */
public class VideoPlayer {

    /**
     * 播放缓存文件所在目录
     */
    private static File cacheDirectory = new File(StoragePathUtil.getMediaSaveDir());
    private static String TAG = "IjkVideoPlayer";
    /**
     * 单线程执行播放请求，执行前判断请求是否仍是最新的，丢弃已失效的请求
     */
    private static final ExecutorService playExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("play"));
    /**
     * releaseExecutor用于释放MediaPlayer
     */
    private static final ExecutorService releaseExecutor = Executors.newFixedThreadPool(2, new NamedThreadFactory("release"));
    /**
     * Static, so it is shared by every VideoPlayer. Each enqueueRequest clears it and adds one
     * request, and a queued task or handler message goes ahead only while its own request object
     * is still in the list. PlayRequest does not override equals, so contains matches by identity.
     */
    private static final List<PlayRequest> pendingRequests = Collections.synchronizedList(new ArrayList<>());
    /**
     * The static pre-seek target is shared by all instances. onPrepared uses it once and then
     * clears it with setPreSeek(0, null), whether or not the URL matched.
     */
    private static String preSeekUrl = null;
    private static long preSeekPosition = 0;
    private PlayerToggleListener mediaController;
    private PlayerMarker dataListener;
    private PlaybackCallback uiListener;
    private VisibilityCallback prepareListener;
    private MediaPlayer.OnPreparedListener preparedCallback;
    private MediaPlayer.PlayerEventListener completionCallback;
    private MediaPlayer.OnErrorListener errorCallback;
    private MediaPlayer.OnSeekCompleteListener seekCompleteCallback;
    private PlayerCallback playerListener;
    /**
     * Consulted in onCompletion; a true result stops the automatic replay.
     */
    private CompletionFilter completionFilter;
    private StateListener stateListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingCallback;
    /**
     * Empty until setDataSource is called, and stopPlayback sets it to null. startPlayback returns
     * early in both cases.
     */
    private volatile String url = "";
    private UrlResolver cacheConfig;
    /**
     * 播放实例
     */
    private volatile MTMediaPlayer mediaPlayer;
    /**
     * 仅在 {@link #videoType} 为 PROXY 时创建
     */
    private VideoSource statsReporter;
    /** 播放器的播放状态：-1 错误，0 空闲，1 准备中，2 已准备，3 播放中，4 暂停，5 播放完成 */
    private volatile int playState = 0;
    /** 目标状态＝控制播放/暂停的时候使用 */
    private volatile int targetState = 0;

    /**
     * 当播放出现错误的时候，删除缓存过的文件
     */
    private volatile boolean deleteCacheOnError = false;

    /**
     * @see #releasePlayer
     */
    private volatile boolean releasing = false;
    /**
     * 播放的视频类型
     */
    private final PLVideoType videoType = PLVideoType.PROXY;
    /**
     * These wrappers are the objects actually registered on mediaPlayer. bindListeners rebuilds
     * them and unbindListeners drops them, while the *Callback fields above hold the caller's
     * listeners that the wrappers forward to.
     */
    private MediaPlayer.OnPreparedListener preparedListener = null;
    private MediaPlayer.PlayerEventListener completionListener = null;
    private MediaPlayer.OnInfoListener infoListener = null;
    private MediaPlayer.OnErrorListener errorListener = null;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = null;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = null;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = null;

    /**
     * 播放器的显示Surface
     */
    private Surface surface = null;
    /**
     * 主线程的handler
     */
    private Handler handler = new PlayerHandler();
    private final PlayerWatchDog logger = new PlayerWatchDog();
    /**
     * Read in onCompletion: when it is true and no CompletionFilter intercepts, playback seeks to
     * 0 and restarts.
     */
    private boolean autoReplay = true;
    /**
     * Passed to the native player in applyOptions and also checked in onPrepared, which calls
     * start() itself when it is true.
     */
    private boolean autoPlay = true;
    /**
     * Sent as the non-auto-play-mode option. Together with playState 1, it also lets
     * seekToPosition seek before preparation has finished.
     */
    private boolean nonAutoPlayMode = false;
    /**
     * 设置Surface后要执行的seek位置，-1 表示没有
     */
    private long pendingSeekPosition = -1;
    /**
     * 标志是否缓存足够
     */
    private volatile boolean bufferReady = true;
    /** 标志预加载是否准备完成 */
    private volatile boolean prepared = false;
    /**
     * stop中
     */
    private volatile boolean stopping = false;
    /**
     * 准备中
     */
    private volatile boolean preparing = false;
    private final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Handed to each VideoRequest in resolveProxyUrl. When the cache proxy stops, it posts error
     * message 0 with arg1 888400, which on the main thread runs errorCallback and stopPlayback
     * just as a player error does.
     */
    private com.danikula.videocache.CacheListener cacheListener = new com.danikula.videocache.CacheListener() {

        @Override
        public void onCacheUpdated(com.danikula.videocache.NetworkUtils cacheFile) {
        }

        @Override
        public void onCacheStopped() {
            handler.obtainMessage(0, 888400, 0)
                   .sendToTarget();
        }
    };

    /**
     * 播放器构造函数
     *
     * @param playerListener 播放器的监听回调
     */
    public VideoPlayer(PlayerCallback playerListener) {

        playState = 0;
        targetState = 0;
        this.playerListener = playerListener;
    }

    /**
     * 设置播放器参数
     */
    private void applyOptions() {
        // Acts only on an existing player. startPlayback creates the player first, so the options
        // are in place before the data source is set.
        if (mediaPlayer != null) {
            // 精确到指定帧
            mediaPlayer.setOption(4, "exact-seek", 1);
            // 1024 * 1024 * 8
            mediaPlayer.setOption(4, "max-buffer-size", 8388608);
            // 设置播放器是否自动播放
            mediaPlayer.setAutoPlay(autoPlay);

            mediaPlayer.setOption(4, "non-auto-play-mode", nonAutoPlayMode ? 1 : 0);
            mediaPlayer.setOption(4, "audio-rate-timescale", 0);

            // min-frames comes from ChaosManager.getCount() and is raised to 300 when below 50: a
            // count of 20 becomes 300, while 80 is used as is.
            int interruptTimes = ChaosManager.getCount();
            if (interruptTimes < 50) {
                interruptTimes = 300;
            }

            mediaPlayer.setOption(4, "min-frames", interruptTimes);
            mediaPlayer.setOption(4, "buffering-check-per-ms", 50);
            mediaPlayer.setOption(4, "buffer-progress-frames", 5);
            mediaPlayer.setOption(4, "audio-buffer-indicator", 0);

            mediaPlayer.setOption(4, "lent-hevc", 1);
        }
    }

    /**
     * 绑定各种监听器
     */
    private synchronized void bindListeners() {
        // Clearing first sets every wrapper field to null. Each null check below therefore passes,
        // and a fresh set of listeners is registered on the current player on every call.
        unbindListeners();

        if (mediaPlayer != null) {
            if (preparedListener == null) {
                preparedListener = new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        logger.logInfo("onPrepared()");
                        if (statsReporter != null) {
                            statsReporter.onPause();
                        }
                        // prepared must be true and playState 2 before the start() below, because
                        // start only acts in a playback state (2 to 5).
                        preparing = false;
                        prepared = true;
                        playState = 2;
                        //播放之前先从配置的URL读取设定播放位置
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(preSeekUrl) &&
                                url.equals(preSeekUrl) && preSeekPosition > 0 &&
                                mediaPlayer != null) {
                            logger.logInfo("seekTo mPreSeek:" + preSeekPosition);
                            mediaPlayer.seekTo(preSeekPosition);
                        }

                        if (autoPlay) {
                            start();
                        }
                        // The pre-seek applies only once: it is cleared here even when the URL did
                        // not match, so an old position never reaches a later video.
                        setPreSeek(0, null);

                        if (preparedCallback != null) {
                            preparedCallback.onPrepared(mediaPlayer);
                        }
                    }
                };
                mediaPlayer.setOnPreparedListener(preparedListener);
            }

            if (completionListener == null) {
                completionListener = new MediaPlayer.PlayerEventListener() {
                    @Override
                    public boolean onCompletion(MediaPlayer mp) {
                        logger.logInfo("onCompletion()");
                        if (playerListener != null) {
                            playerListener.onResume();
                        }

                        // Asked before the state changes, so the filter still sees the player as
                        // it was when completion arrived.
                        boolean intercept = completionFilter != null && completionFilter.shouldHandle(VideoPlayer.this);

                        // playState 5 makes isCompleted true and isPlaying false until a restart.
                        playState = 5;
                        targetState = 5;

                        if (completionCallback != null) {
                            completionCallback.onCompletion(mediaPlayer);
                        }

                        if (autoReplay && !intercept) {
                            try {
                                // An empty cache file name for the current URL stops the player
                                // instead of looping.
                                if (TextUtils.isEmpty(hashUrl(url))) {
                                    stopPlayback();
                                } else {
                                    //从头开始播放
                                    if (mediaPlayer != null) {
                                        // Restarts from the beginning: the state returns to 3, the
                                        // UI is told that playback is running, and the duration is
                                        // reported again to statsReporter.
                                        mediaPlayer.seekTo(0);
                                        mediaPlayer.start();
                                        logger.logInfo("seekTo 0 and start");
                                        playState = 3;
                                        targetState = 3;
                                        notifyPlayState(true);
                                        reportDuration();
                                    }
                                }
                            } catch (Exception e) {
                                Log.w(TAG, e);
                            }
                        }

                        return true;
                    }
                };
                mediaPlayer.setOnCompletionListener(completionListener);
            }

            if (errorListener == null) {
                errorListener = new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
                        // Detailed error logging happens only when the log level is below ERROR or
                        // on the alpha channel.
                        if (LogManager.getLevel() < Log.ERROR || ApplicationConfigure.isAlphaChannel()) {
                            logger.logWarning("onError: framework_err=" + framework_err + "; impl_err=" + impl_err);
                            logger.logWarning("onError:mUrl=" + url + " , availableSpace=" + StorageUtils.getAvailableExternalSpaceKb());
                        }

                        if (statsReporter != null) {
                            statsReporter.onCacheProgress(mp.getCurrentPosition(), framework_err, impl_err);
                        }
                        // Both states go to -1, so isInPlaybackState is false and start, pause and
                        // seek no longer touch the player until a new data source is set.
                        playState = -1;
                        targetState = -1;
                        // The failure is classified into retCode. No network gives 400. A proxy
                        // error maps the value from getCachedPercent to 403, 404 or 500 (any value
                        // of 500 or above, so 502 becomes 500), or else to 888400. Anything else
                        // gives 10000.
                        int retCode = 403;

                        // 1. 判断手机网络是否掉线
                        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                            retCode = 400;
                        } else if (statsReporter != null && statsReporter.hasError()) {
                            // 2. 判断在线视频代理出错错误（403、404等）
                            int error = statsReporter.getCachedPercent();
                            if (error == HttpURLConnection.HTTP_FORBIDDEN) {
                                retCode = 403;
                            } else if (error == HttpURLConnection.HTTP_NOT_FOUND) {
                                retCode = 404;
                            } else if (error >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                retCode = 500;
                            } else {
                                retCode = 888400;
                            }
                        } else {
                            retCode = 10000;
                        }
                        // errCode packs both native codes into one int so they fit in arg2; see
                        // packErrorCode.
                        int errCode = packErrorCode(framework_err, impl_err);
                        // The error is handled on the main thread by PlayerHandler message 0,
                        // which passes both values to errorCallback and then stops playback.
                        handler.obtainMessage(0, retCode, errCode)
                               .sendToTarget();
                        return true;
                    }
                };
                mediaPlayer.setOnErrorListener(errorListener);
            }

            if (infoListener == null) {
                infoListener = new MediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Only info code 2 is acted on, by calling notifyPlayState(false).
                        if (what == 2) {
                            notifyPlayState(false);
                        }
                        return false;
                    }
                };
                mediaPlayer.setOnInfoListener(infoListener);
            }

            if (bufferingListener == null) {
                bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {

                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // A percent outside 0 to 99 (for example -1 or 100) ends buffering:
                        // bufferReady becomes false and message 1 carries 100. A percent from 0 to
                        // 99 marks buffering in progress, with bufferReady true and message 1
                        // carrying 0.
                        if (percent < 0 || percent >= 100) {
                            if (statsReporter != null) {
                                statsReporter.onBufferingEnd();
                            }
                            bufferReady = false;
                            Message message = handler.obtainMessage(1, 100, 0);
                            handler.sendMessage(message);
                        } else {
                            if (statsReporter != null) {
                                statsReporter.onBufferingStart(mp.getCurrentPosition());
                            }
                            bufferReady = true;
                            Message message = handler.obtainMessage(1, 0, 0);
                            handler.sendMessage(message);
                        }
                        // The caller's buffering callback is invoked directly here, not through
                        // the handler.
                        if (bufferingCallback != null) {
                            bufferingCallback.onBufferingUpdate(mediaPlayer, percent);
                        }
                    }
                };
                mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            }

            if (seekCompleteListener == null) {
                seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp, boolean result) {
                        logger.logInfo("onSeekComplete");
                        notifySeekComplete(result);
                    }
                };
                mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            }

            if (videoSizeListener == null) {
                videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        logger.logInfo("onVideoSizeChanged");
                        if (playerListener != null) {
                            playerListener.onSizeChanged(mp, width, height);
                        }
                    }
                };
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            }
        }
    }

    /**
     * 释放各种监听器
     */
    private void unbindListeners() {
        // The wrapper fields are nulled even when there is no player, so the next bindListeners
        // always builds new ones.
        videoSizeListener = null;
        preparedListener = null;
        completionListener = null;
        infoListener = null;
        bufferingListener = null;
        errorListener = null;
        seekCompleteListener = null;

        if (mediaPlayer == null) {
            return;
        }
        // Detaches every wrapper from the native player so that no callback reaches this instance
        // during stop or release.
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnInfoListener(null);
        mediaPlayer.setOnBufferingUpdateListener(null);
        mediaPlayer.setOnSeekCompleteListener(null);
        mediaPlayer.setOnVideoSizeChangedListener(null);
    }

    /**
     * 按配置开启播放器的调试日志
     */
    private void setLogOptions() {
        // Runs once for each player created in startPlayback. Native logging is switched on
        // through the static ChaosManager and native_setLogLevel calls, while fdebug is set on
        // this player only.
        boolean isAlpha = ApplicationConfigure.isAlphaChannel();
        if (isAlpha || ApplicationConfigure.isFfmpegAvLog()) {
            ChaosManager.setOptimusEnabled(true);
            MTMediaPlayer.native_setLogLevel(3);
        }
        if (isAlpha || ApplicationConfigure.isFfmpegFdebug()) {
            mediaPlayer.setOption(1, "fdebug", 1);
        }
    }

    /**
     * Sends the current duration to statsReporter; the duration is 0 when there is no player.
     */
    private void reportDuration() {
        if (statsReporter != null) {
            statsReporter.onCacheLength(getDuration());
        }
    }

    /**
     * @see #stopPlayback()
     */
    private void stopInternal() {
        // Runs inside the class lock of stopPlayback. stopping stays true until the very end, so
        // queued play tasks and handler messages that check it are dropped for the whole teardown.
        preparing = false;
        prepared = false;

        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                logger.logInfo("stop()");
            }
            // The state returns to idle only if stop() did not throw, because both assignments
            // share its try block.
            playState = 0;
            targetState = 0;
        } catch (Exception e) {
            Log.w(TAG, e);
        }

        try {
            // Release is attempted even when stopping failed.
            releasePlayer();
        } catch (Exception e) {
            Log.w(TAG, e);
        }

        stopping = false;
    }


    /**
     * 将整数的低16位转成有符号整数
     */
    public static int toSignedShort(int data) {
        // Keeps the low 16 bits and sign-extends bit 15. For example, 0x18000 becomes 0x8000 and
        // then 0xFFFF8000, which is -32768, while 0x7FFF stays 32767.
        data = data & 0xFFFF;
        if ((data & 0x8000) != 0) {
            data |= 0xFFFF0000;
        }
        return data;
    }

    /**
     * The low 16 bits of framework_err go to the high half and the low 16 bits of impl_err go to
     * the low half. For example, framework_err 1 with impl_err -1 gives 0x0001FFFF, and
     * toSignedShort on that returns -1 again.
     */
    private int packErrorCode(int framework_err, int impl_err) {
        int fr_err = ((framework_err << 16) & 0xFFFF0000);
        int its_err = (impl_err & 0x0000FFFF);
        int errCode = fr_err | its_err;
        return errCode;
    }

    /**
     * Static, so the next player of any instance that prepares with a url equal to preSeekUrl
     * seeks to preSeekPosition. onPrepared ignores a position of 0 or less.
     */
    public static void setPreSeek(long preSeekPosition, String preSeekUrl) {
        VideoPlayer.preSeekPosition = preSeekPosition;
        VideoPlayer.preSeekUrl = preSeekUrl;
    }

    private void enqueueRequest(final VideoRequest videoRequest, final String videoHeaders, final String dataSource) {
        // A new PlayRequest object is created for each call, and its identity is what the later
        // checks compare against.
        final PlayRequest request = new PlayRequest();
        request.source = videoRequest;
        request.headers = videoHeaders;
        request.url = dataSource;
        // Clearing before adding keeps at most one pending request. Any earlier request still
        // queued on playExecutor or in the handler is dropped when it checks the list.
        pendingRequests.clear();
        pendingRequests.add(request);
        playExecutor.execute(new Runnable() {
            @Override
            public void run() {
                //在播放打断的情况下，不响应消息
                if (stopping) {
                    if (ApplicationConfigure.isAlphaChannel()) {
                        Log.e(TAG, "当前处于stopping 状态");
                    }
                    return;
                }
                //如果已经不是同一个视频不进行播放
                if (!pendingRequests.contains(request)) {
                    if (ApplicationConfigure.isAlphaChannel()) {
                        Log.e(TAG, "不是同一个视频");
                    }
                    return;
                }
                //存储空间不足
                if (!StorageUtils.hasEnoughSpace(100.0F)) {
                    if (DebugFlags.isLogEnabled()) {
                        Log.w(TAG, "存储空间不足");
                    }
                    // The storage and mobile-network checks report through error message 0 with
                    // 900 or 10010 instead of playing. Both run outside the lock, on the executor
                    // thread.
                    handler.obtainMessage(0, 900, 0)
                           .sendToTarget();
                    return;
                }
                if (MobileNetUtils.shouldShowMobileNetTip()) {
                    handler.obtainMessage(0, 10010, 0)
                           .sendToTarget();
                    return;
                }

                // stopPlayback uses the same class lock, so the re-checks below cannot interleave
                // with a stop. Once they pass, message 999 is posted before any stop can begin
                // clearing state.
                synchronized (VideoPlayer.class) {
                    //在播放打断的情况下，不响应消息
                    if (stopping) {
                        if (ApplicationConfigure.isAlphaChannel()) {
                            Log.e(TAG, "当前处于stopping 状态");
                        }
                        return;
                    }
                    //加同步后再判断一次是否是同一个视频
                    if (!pendingRequests.contains(request)) {
                        if (ApplicationConfigure.isAlphaChannel()) {
                            Log.e(TAG, "不是同一个视频");
                        }
                        return;
                    }
                    // Preparation itself happens on the main thread in PlayerHandler, which checks
                    // stopping, the player and the list a third time.
                    Message msg = handler.obtainMessage();
                    msg.what = 999;
                    msg.obj = request;
                    msg.sendToTarget();
                }
            }
        });
    }

    private void deleteCachedFile(String url) {
        // Deletes the file named hashUrl(url) in cacheDirectory; an empty or null url does
        // nothing.
        if (!TextUtils.isEmpty(url)) {
            File playCacheFile = new File(cacheDirectory, hashUrl(url));
            if (playCacheFile.exists()) {
                playCacheFile.delete();
            }
        }
    }

    private void setDataSourceWithHeaders(String dataSource, String headers) {
        // Headers are set as an option before setDataSource, and only when they are non-empty.
        if (!TextUtils.isEmpty(headers)) {
            mediaPlayer.setOption(1, "headers", headers);
        }
        mediaPlayer.setDataSource(dataSource);
    }

    private String hashUrl(String url) {
        return MediaUrlUtils.getCacheFileName(url);
    }

    /**
     * 开始播放，必要时创建播放器并设置数据源
     *
     * @param videoRequest 播放请求
     * @param videoHeaders 请求的Header
     */
    private void startPlayback(final VideoRequest videoRequest, final String videoHeaders) {
        // Both checks read fields, and url is the one set by setDataSource. A second call while
        // preparing is ignored.
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "mUrl is null");
            return;
        }
        if (preparing) {
            return;
        }

        // When the player is already prepared, it resumes without preparing again.
        if (prepared && null != mediaPlayer) {
            mediaPlayer.start();
            logger.logInfo("start()");
            notifyPlayState(true);
        } else if (releasing) {
            // While releasePlayer runs, this retries on the main thread every 50 ms until
            // releasing is false.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlayback(videoRequest, videoHeaders);
                }
            }, 50);
        } else {
            AudioUtils.requestAudioFocus(BaseApplication.getApplication());
            // The player is created lazily and reused. statsReporter is always created with it
            // because videoType is fixed to PROXY, and releasePlayer nulls both.
            if (mediaPlayer == null) {
                mediaPlayer = new MTMediaPlayer();
                if (videoType == PLVideoType.PROXY) {
                    statsReporter = new CachedVideoSource();
                }
                setLogOptions();
            }
            // Options and listeners are applied on every start that is not already prepared, even
            // for a reused player.
            applyOptions();
            bindListeners();
            if (prepareListener != null) {
                prepareListener.onDetach();
            }
            prepared = false;
            retryCount.set(0);

            mediaPlayer.setScreenOnWhilePlaying(true);

            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }

            try {
                if (!TextUtils.isEmpty(url)) {
                    // Network URLs go through enqueueRequest and are prepared later on the main
                    // thread via the cache proxy. Other URLs are set and prepared directly here.
                    if (URLUtil.isNetworkUrl(url)) {
                        deleteCacheOnError = false;
                        enqueueRequest(videoRequest, videoHeaders, url);
                    } else {
                        logger.logInfo("start to setDataSource&play");
                        deleteCacheOnError = false;
                        setDataSourceWithHeaders(url, videoHeaders);
                        mediaPlayer.prepareAsync();

                        // preparing blocks further startPlayback calls until onPrepared clears it.
                        preparing = true;
                        playState = 1;
                        prepared = false;
                    }
                }
            } catch (IllegalArgumentException ex) {
                if (DebugFlags.isLogEnabled()) {
                    Log.e(TAG, "Unable to open content: " + url, ex);
                }
                // A rejected source leaves the player in the error state, so later starts do
                // nothing until a new data source is set.
                playState = -1;
                targetState = -1;
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * 设置播放中的状态给界面显示代理
     */
    private void notifyPlayState(boolean isPlaying) {
        // Always ends by setting bufferReady to false and posting message 1 with 100. When
        // playing, the controller is told through message 6 on the main thread; otherwise it is
        // told directly on the calling thread.
        if (isPlaying) {
            handler.sendEmptyMessage(6);
        } else {
            if (mediaController != null) {
                mediaController.onVisibilityChanged(deleteCacheOnError);
            }
        }
        bufferReady = false;
        Message message = handler.obtainMessage(1, 100, 0);
        handler.sendMessage(message);
    }

    /**
     * 获得经缓存代理播放的URL
     */
    private String resolveProxyUrl(VideoRequest videoRequest, String url) {
        // Without statsReporter the url is returned unchanged. Otherwise cacheConfig and
        // cacheListener are attached, and statsReporter resolves the url through the
        // HttpProxyCacheServer from VideoCacheUtil.
        if (statsReporter != null) {
            statsReporter.setListener(cacheConfig);
            com.danikula.videocache.HttpProxyCacheServer cacheManager = VideoCacheUtil.getProxy();
            videoRequest.setProxyListener(cacheListener);
            url = statsReporter.resolveUrl(BaseApplication.getApplication(), cacheManager, videoRequest);
            statsReporter.onPlay();
        }
        return url;
    }

    /**
     * 在主线程通知 seek 完成
     */
    private void notifySeekComplete(final boolean result) {
        // Checked again inside the posted runnable, because clearListeners may null the callback
        // before the runnable runs.
        if (seekCompleteCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (seekCompleteCallback != null) {
                        seekCompleteCallback.onSeekComplete(mediaPlayer, result);
                    }
                }
            });
        }
    }

    /**
     * Always returns -1.
     */
    public long getBufferedPosition() {
        return -1;
    }

    public void seekTo(long msec) {
        seekToPosition(msec, false);
    }

    public void seekToPosition(long msec, boolean isSeekFrame) {
        // Seeks are allowed in states 2 to 5, or in state 1 when nonAutoPlayMode is set. In any
        // other state the call is silently ignored.
        if (mediaPlayer != null && (isInPlaybackState() || 1 == playState && nonAutoPlayMode)) {
            if (statsReporter != null) {
                statsReporter.onProgress(msec, mediaPlayer.getCurrentPosition());
            }
            logger.logInfo("seek to msec:" + msec);
            mediaPlayer.seekTo(msec, isSeekFrame);
        }
    }

    public void setSurface(Surface surface) {
        // Ignored while releasePlayer is running. Otherwise the surface is stored for players
        // created later and applied to the current one.
        if (releasing) {
            return;
        }
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(this.surface);
        }

        // A deferred seek is applied once, after which the marker returns to -1.
        if (pendingSeekPosition != -1) {
            seekTo(pendingSeekPosition);
            pendingSeekPosition = -1;
        }
    }

    public void setCacheConfig(UrlResolver cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    /**
     * 设置数据源并开始播放
     */
    public void setDataSource(VideoRequest videoRequest, String headers) {
        // url must be set before startPlayback, which reads the field rather than the request.
        this.url = videoRequest.getUrl();
        startPlayback(videoRequest, headers);
    }

    public void setUiListener(PlaybackCallback uiListener) {
        this.uiListener = uiListener;
    }

    public void setVisibilityListener(VisibilityCallback prepareListener) {
        this.prepareListener = prepareListener;
    }

    public void setPlayerListener(PlayerCallback playerListener) {
        this.playerListener = playerListener;
    }

    public void setPreparedCallback(MediaPlayer.OnPreparedListener playerCallback) {
        this.preparedCallback = playerCallback;
    }

    public void setCompletionCallback(MediaPlayer.PlayerEventListener playerCallback) {
        this.completionCallback = playerCallback;
    }

    public void setMediaController(PlayerToggleListener mediaController) {
        this.mediaController = mediaController;
    }

    public void setErrorCallback(MediaPlayer.OnErrorListener playerCallback) {
        this.errorCallback = playerCallback;
    }

    public void setSeekCompleteCallback(MediaPlayer.OnSeekCompleteListener playerCallback) {
        this.seekCompleteCallback = playerCallback;
    }


    public void setDataListener(PlayerMarker dataListener) {
        this.dataListener = dataListener;
    }

    public void setAutoReplay(boolean autoReplay) {
        this.autoReplay = autoReplay;
    }

    public String getHeaders() {
        return "";
    }

    public String getReferer() {
        return "";
    }

    /**
     * Always returns {-1, -1}.
     */
    public int[] getVideoSize() {
        int width, height;
        width = -1;
        height = -1;
        return new int[]{width, height};
    }

    public String getSourceInfo() {
        return null;
    }

    public boolean isProxyLoaded() {
        return false;
    }

    /**
     * 解除掉所有使用控件的对象引用
     */
    public void clearListeners() {
        // Drops only the caller's listeners; unbindListeners detaches the native wrappers
        // separately.
        mediaController = null;
        dataListener = null;
        uiListener = null;
        prepareListener = null;

        seekCompleteCallback = null;
        preparedCallback = null;
        completionCallback = null;
        errorCallback = null;
        playerListener = null;
        cacheConfig = null;
        completionFilter = null;
        stateListener = null;
        bufferingCallback = null;
    }

    public String getUrl() {
        return url;
    }

    public MTMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * 返回当前视频时长
     */
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    /**
     * 返回当前视频播放位置
     */
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * @return 播放状态和目标状态是否都是空闲
     * @see #targetState
     */
    public boolean isIdle() {
        // True only when both states are 0, as after construction or stopInternal.
        return playState == 0 && targetState == 0;
    }


    /**
     * @return 视频播放中？
     */
    public boolean isPlaying() {
        boolean playing = false;

        // Requires prepared, a player, a state other than completed, a true native isPlaying and a
        // playback state. Any Throwable from the native query counts as not playing.
        if (prepared && mediaPlayer != null) {
            try {
                if (isCompleted()) {
                    return false;
                } else {
                    playing = mediaPlayer.isPlaying();
                }
            } catch (Throwable e) {
                Log.w(TAG, e);
            }
        }

        return isInPlaybackState() && playing;
    }

    /**
     * 开始播放
     */
    public void start() {
        // When the player is not yet in a playback state, only targetState and the listener
        // change. onPrepared later calls start() again if autoPlay is set.
        if (isInPlaybackState() && mediaPlayer != null) {
            AudioUtils.requestAudioFocus(BaseApplication.getApplication());
            mediaPlayer.start();
            logger.logInfo("start()");
            // Restarting after completion reports the duration again and refreshes the UI.
            if (isCompleted()) {
                reportDuration();
                notifyPlayState(true);
            }
            playState = 3;
            // Message 4 reaches uiListener.onFinished only when bufferReady is true.
            if (bufferReady) {
                Message message = handler.obtainMessage(4, 0, 0);
                handler.sendMessage(message);
            }
        }
        targetState = 3;
        if (playerListener != null) {
            playerListener.onStart();
        }
    }

    /**
     * 暂停播放
     *
     * @return 是否执行了暂停
     */
    public boolean pause() {
        boolean canPauseImmediately = false;
        // Returns true only if the player was actually playing; targetState becomes 4 either way.
        if (isInPlaybackState()) {
            if (isPlaying() && mediaPlayer != null) {
                canPauseImmediately = true;
                mediaPlayer.pause();
                if (playerListener != null) {
                    playerListener.onStop();
                }
                logger.logInfo("pause()");
                playState = 4;
            }
        }
        targetState = 4;

        return canPauseImmediately;
    }

    /**
     * 播放中则暂停，否则开始播放
     *
     * @return 是否已暂停
     */
    public boolean togglePause() {
        // Returns true when the pause branch ran. Otherwise start() was called, which may only set
        // targetState.
        if (isPlaying()) {
            pause();
            return true;
        }
        start();
        return false;
    }

    /**
     * 停止播放并且释放MediaPlayer对象
     */
    public void stopPlayback() {
        logger.logInfo("stopPlayback");
        // A stop that arrives during releasePlayer is ignored.
        if (releasing) {
            return;
        }

        // stopping makes queued play tasks and pending 999 messages give up; stopInternal resets
        // it when teardown ends.
        stopping = true;

        pendingRequests.clear();

        // playerListener is told before clearListeners drops it.
        if (playerListener != null) {
            playerListener.onPause();
        }

        unbindListeners();
        clearListeners();

        synchronized (VideoPlayer.class) {

            // setSurface(null) takes effect here because releasing is still false, so the surface
            // is detached from the player before stop.
            if (surface != null) {
                setSurface(null);
            }

            // With url null, startPlayback refuses to run until setDataSource sets a new one.
            url = null;
            stopInternal();
        }
    }

    /**
     * @return 是否播放完成
     */
    public boolean isCompleted() {
        return playState == 5;
    }

    /**
     * @return 播放已暂停？
     */
    public boolean isPaused() {
        return isInPlaybackState() && playState == 4;
    }

    public boolean isBufferReady() {
        return bufferReady;
    }

    /**
     * @return 是否在准备中
     */
    public boolean isPreparing() {
        return preparing;
    }

    /**
     * @return 是否已经准备好播放
     */
    public boolean isPrepared() {
        return prepared;
    }

    public boolean isInPlaybackState() {
        // The playback states are 2 (prepared), 3, 4 and 5; error, idle and preparing are
        // excluded.
        return playState != -1 && playState != 0
                && playState != 1;
    }

    protected void releasePlayer() {
        // releasing is true only while this method runs. During that time startPlayback retries
        // later, and setSurface and stopPlayback return at once.
        releasing = true;

        if (statsReporter != null) {
            // The final duration and position are read before mediaPlayer is nulled; with no
            // player both are 0.
            statsReporter.onCacheRead(getDuration(), getCurrentPosition());
            statsReporter = null;
        }

        if (mediaPlayer != null) {
            // 在线程池中异步释放
            final MTMediaPlayer releaseIjkMediaPlayer = mediaPlayer;
            // Native release runs on releaseExecutor. The field is nulled at once, so a new player
            // can be created without waiting for the release.
            releaseExecutor.execute(new ReleaseTask(releaseIjkMediaPlayer));

            mediaPlayer = null;
            logger.logInfo("release()");
        }
        releasing = false;
    }

    public void forceRefresh() {
        if (mediaPlayer != null) {
            mediaPlayer.requestForceRefresh();
            logger.logInfo("requestForceRefresh()");
        }
    }

    /**
     * 消息：0 错误，1 缓冲状态，2 设置数据源，4 开始播放，6 显示控制器，999 请求播放
     */
    @SuppressLint("HandlerLeak")
    class PlayerHandler extends Handler {

        PlayerHandler() {
            // Bound to the main looper, so every message and post runs on the main thread,
            // whichever thread sent it.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 4 is handled by its own if, outside the chain below.
            if (msg.what == 4) {
                if (uiListener != null) {
                    uiListener.onFinished();
                }
            }

            if (msg.what == 1) {
                if (uiListener != null) {
                    // arg1 is clamped at 0, and arg2 > 0 becomes the boolean argument.
                    uiListener.onProgress(msg.arg1 < 0 ? 0 : msg.arg1, 0.0f, msg.arg2 > 0);
                }
            } else if (msg.what == 0) {
                int frameworkErrorCode = msg.arg1;
                int implErrorCode = msg.arg2;
                // deleteCacheOnError and url are read before stopPlayback, which sets url to null.
                boolean needDeleteCache = deleteCacheOnError;
                String url = VideoPlayer.this.url;
                if (errorCallback != null) {
                    // errorCallback receives the classified code (for example 400 or 10000) as its
                    // first int and the packed native code as its second.
                    errorCallback.onError(mediaPlayer, frameworkErrorCode, implErrorCode);
                }
                stopPlayback();
                // 删除缓存
                if (toSignedShort(implErrorCode) == -1094995529 && needDeleteCache) {
                    // -1094995529代表数据错误，需要删除缓存
                    deleteCachedFile(url);
                }
            } else if (msg.what == 2) {
                // Acts only while preparing (state 1), and sets the source without the proxy or
                // headers.
                if (playState == 1) {
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.setLooping(false);
                            mediaPlayer.setDataSource((String) msg.obj);
                            mediaPlayer.prepareAsync();
                        }

                        preparing = true;
                        playState = 1;
                        prepared = false;
                    } catch (Exception e) {
                        Log.w(TAG, e);
                    }
                }
            } else if (msg.what == 6) {
                if (mediaController != null) {
                    mediaController.onVisibilityChanged(deleteCacheOnError);
                }
            } else if (msg.what == 999 && msg.obj instanceof PlayRequest) {
                // Third check of the request: stopping, a released player, or a newer request in
                // pendingRequests each drop it.
                if (stopping) {
                    if (ApplicationConfigure.isAlphaChannel()) {
                        Log.e(TAG, "handle播放失败!isStopping");
                    }
                } else if (mediaPlayer == null) {
                    if (ApplicationConfigure.isAlphaChannel()) {
                        Log.e(TAG, "handle播放失败!mIjkMediaPlayer is null");
                    }
                } else {
                    PlayRequest pendingRequest = (PlayRequest) msg.obj;
                    if (!pendingRequests.contains(pendingRequest)) {
                        if (ApplicationConfigure.isAlphaChannel()) {
                            Log.e(TAG, "handle不是同一个视频");
                        }
                        return;
                    }

                    try {
                        // Resolves the proxy URL, sets headers and source, and starts async
                        // preparation, which ends in onPrepared.
                        String proxyUrl = resolveProxyUrl(pendingRequest.source, pendingRequest.url);
                        mediaPlayer.setLooping(false);

                        setDataSourceWithHeaders(proxyUrl, pendingRequest.headers);
                        mediaPlayer.prepareAsync();

                        preparing = true;
                        playState = 1;

                        prepared = false;
                    } catch (Throwable e) {
                        if (DebugFlags.isLogEnabled()) {
                            Log.w(TAG, "Unable to open content: " + url, e);
                        }
                        // Any failure here, including in proxy resolution, puts the player into
                        // the error state without calling errorCallback.
                        playState = -1;
                        targetState = -1;
                    }
                }
            }
        }
    }

    public interface StateListener {
    }

    public interface CompletionFilter {
        /**
         * @param player 被观察的播放器
         * @return true 时播放完成后不自动重播
         */
        boolean shouldHandle(VideoPlayer player);
    }

    /**
     * Holds one play request; pendingRequests compares it only by identity.
     */
    private static class PlayRequest {
        VideoRequest source;
        String url;
        String headers;
    }

    /**
     * Keeps its own reference, so the player can be released after VideoPlayer has nulled its
     * field.
     */
    private static class ReleaseTask implements Runnable {
        private final MTMediaPlayer player;

        ReleaseTask(MTMediaPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            if (player != null) {
                player.release();
            }
        }
    }

    /**
     * Every thread of a pool gets the same name, thread_ijk_ plus the prefix.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;

        public NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "thread_ijk_" + prefix);
        }
    }
}
