/*
 * Sends one play-statistics request for each PlayRecord passed to reportPlay on the shared
 * instance. Callers build an immutable PlayRecord. The work is queued on a single worker thread,
 * which reads the current network type, builds the request parameters and calls
 * StatisticsRequest.playVideo. Because there is one thread, reports go out one at a time in the
 * order they were submitted.
 */
package com.renvozo.meipaimv.community.statistics;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.RequestParams;
import com.renvozo.meipaimv.api.StatisticsRequest;
import com.renvozo.meipaimv.util.MobileNetUtils;
import com.renvozo.meipaimv.util.NetworkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PlayStatisticsReporter {

    /**
     * One non-daemon worker thread, named by StatisticsThreadFactory, shared by every report
     * through the singleton.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new StatisticsThreadFactory());

    public static PlayStatisticsReporter getInstance() {
        // The holder class is loaded only on the first call, so the instance is created lazily and
        // only once.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 上传视频播放统计信息
     *
     * @param record 上传的参数
     */
    public void reportPlay(PlayRecord record) {
        // A null record is dropped silently.
        if (record != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Application application = BaseApplication.getApplication();

                    String netType = "";
                    if (NetworkUtils.isWifi(application)) {
                        netType = "wifi";
                    } else {
                        // Without wifi, the label is the operator name followed directly by the
                        // network type name with no separator; if this is empty, the network
                        // parameter is left out.
                        netType = MobileNetUtils.getOperatorName(application) + MobileNetUtils.getNetworkTypeName(application);
                    }

                    final RequestParams params = new RequestParams();
                    params.put("id", record.mediaId);
                    params.put("from", record.from); //来源
                    params.put("media_time", record.mediaTime); //视频总时长
                    params.put("play_time", record.playTime); //单次播放时长
                    // start_time is sent only when positive, so a record built with 0 omits it.
                    if (record.startTime > 0) {
                        params.put("start_time", record.startTime); //开始播放时间
                    }
                    if (!TextUtils.isEmpty(netType)) {
                        params.put("network", netType); //当前网络
                    }
                    // is_from_scroll is sent as 1 when set and omitted otherwise, never sent as 0.
                    if (record.fromScroll) {
                        params.put("is_from_scroll", 1);
                    }

                    new StatisticsRequest(AccessTokenKeeper.getOauthBean()).playVideo(params);
                }
            });
        }
    }

    private static class SingletonHolder {
        private static final PlayStatisticsReporter INSTANCE = new PlayStatisticsReporter();
    }

    private static class StatisticsThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(@NonNull Runnable r) {
            final Thread t = new Thread(r);
            t.setName("PlayStatisticsThread");
            t.setDaemon(false);
            return t;
        }
    }

    /**
     * Immutable values read directly by reportPlay; the constructor takes mediaTime before
     * playTime and startTime before from, an order that differs from the field order.
     */
    public static class PlayRecord {
        private final long mediaId;
        private final float playTime;
        private final int from;
        private final int mediaTime;
        private final long startTime;
        private final boolean fromScroll;

        /**
         * @param mediaId   MV的id
         * @param mediaTime MV总时长
         * @param playTime  MV播放时长
         * @param startTime MV开始播放时间
         * @param from      播放页面来源
         */
        public PlayRecord(long mediaId, int mediaTime, float playTime, long startTime, int from, boolean fromScroll) {
            this.mediaId = mediaId;
            this.mediaTime = mediaTime;
            this.startTime = startTime;
            this.playTime = playTime;
            this.from = from;
            this.fromScroll = fromScroll;
        }
    }
}
