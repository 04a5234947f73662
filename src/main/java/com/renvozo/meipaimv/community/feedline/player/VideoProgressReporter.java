/*
 * Polls a weakly held VideoPlayer every 500 ms on a single background thread named "VideoProgress"
 * and delivers its position to a SizeChangeCallback on the main thread. run() reads position and
 * duration while the player plays and posts them as a message, and handleMessage clamps them and
 * forwards them. start() and stop() create and shut down the executor, and the volatile fields are
 * shared between the two threads.
 */
package com.renvozo.meipaimv.community.feedline.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.player.VideoPlayer;
import com.renvozo.meipaimv.player.callback.SizeChangeCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 视频进度上报器。
 * <p>使用后台线程周期读取播放进度并通过主线程回调。</p>
 */
public class VideoProgressReporter extends Handler implements Runnable {

    private static ProgressThreadFactory threadFactory = new ProgressThreadFactory();
    private ScheduledThreadPoolExecutor executor;
    /**
     * Weak references let the callback and player be collected while the reporter still runs; a
     * collected player stops the reporter.
     */
    private WeakReference<SizeChangeCallback> progressCallbackRef;
    /**
     * 播放器引用，按当前项目 API（getCurrentPosition/getDuration/isPlaying）调用。
     */
    @Nullable
    private WeakReference<VideoPlayer> playerRef;

    private volatile boolean stopped = false;
    private volatile int progress = 0;
    private volatile int percent = 0;
    private volatile int duration = 0;

    public VideoProgressReporter() {
        super(Looper.getMainLooper());
    }

    private void updatePercent(int trackPos, int totalPos) {
        // Multiplying as a long keeps large positions from overflowing int, and a zero or negative
        // value on either side gives 0. Example: position 30000 of 120000 gives 25.
        percent = (totalPos <= 0 || trackPos <= 0)
                ? 0 : (int) ((trackPos * 100L) / totalPos);
    }

    /**
     * 判断播放器是否正在播放。
     */
    private boolean isPlayerPlaying(@Nullable VideoPlayer mp) {
        return mp != null && mp.isPlaying();
    }

    public void start() {
        stopped = false;
        // 重建执行器，避免 stop() 后 shutdown 的线程池无法复用
        if (executor == null || executor.isShutdown()) {
            executor = new ScheduledThreadPoolExecutor(1, threadFactory,
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        executor.scheduleAtFixedRate(this, 500, 500, TimeUnit.MILLISECONDS);
    }

    public void setProgressCallback(@Nullable SizeChangeCallback progressCallback) {
        this.progressCallbackRef = new WeakReference<>(progressCallback);
    }

    public void setPlayer(@Nullable VideoPlayer mp) {
        if (playerRef != null) {
            final VideoPlayer mpTmp = playerRef.get();
            // A null player is ignored and the previous reference kept; the same player is not
            // wrapped again.
            if (mp != null && mpTmp == mp) {
                return;
            }
        }
        if (mp != null) {
            playerRef = new WeakReference<>(mp);
        }
    }

    public void stop() {
        this.stopped = true;
        if (executor != null) {
            if (!executor.isShutdown()) {
                executor.shutdown();
            }
        }
        // Messages already queued on the main thread are dropped so no old progress arrives after
        // stopping.
        removeCallbacksAndMessages(null);
        percent = 0;
        progress = 0;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int percent = msg.arg1;
        int progress = msg.arg2;
        if (progressCallbackRef != null) {
            // A message handled after stopped was set is reported as 0/0; percent is then kept
            // within 0..100.
            if (stopped) {
                percent = 0;
                progress = 0;
                this.percent = 0;
                this.progress = 0;
            }
            percent = percent < 0 ? 0 : percent > 100 ? 100 : percent;
            final SizeChangeCallback cb = progressCallbackRef.get();
            if (cb != null) {
                cb.onDimensionsChanged(percent, progress);
            }
        }
    }

    /**
     * 后台线程周期读取并上报播放进度。
     */
    @Override
    public void run() {
        if (stopped || playerRef == null) {
            return;
        }
        // 在后台线程读取播放器状态
        final VideoPlayer mp = playerRef.get();
        if (mp == null) {
            // 播放器已被回收，停止上报
            stopped = true;
            stop();
            return;
        }
        // Nothing is posted unless the player is playing, so the callback keeps its last value;
        // arg1 carries the percent and arg2 the position.
        if (isPlayerPlaying(mp)) {
            progress = (int) mp.getCurrentPosition();
            duration = (int) mp.getDuration();
            updatePercent(progress, duration);
            // 通过主线程回调
            obtainMessage(0, percent, progress).sendToTarget();
        }
    }


    /**
     * 进度线程工厂。
     */
    private static class ProgressThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "VideoProgress");
        }
    }

}
