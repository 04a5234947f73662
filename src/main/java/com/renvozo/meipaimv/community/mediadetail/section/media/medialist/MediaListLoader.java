/*
 * Fetches full MediaBean details for a MediaData on a background task and reports each result
 * through a LoadCallback. Every call submits a MediaBeanLoadTask to TaskExecutor, and all tasks
 * share one in-memory list of beans that is guarded by synchronizing on the list itself. Unless
 * loadFormCache is true, a task first looks in that list and returns early on a hit. Otherwise it
 * looks in the local database and reports a hit without stopping. It then asks the server, saves
 * the response, fills in a missing user from the database, reports success and inserts or replaces
 * the bean in the shared list. A caller can therefore get onSuccess twice, once from the database
 * and once from the server.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.medialist;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.MediaApi;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.helper.MediaPermissionChecks;
import com.renvozo.meipaimv.community.mediadetail.state.PlaybackFlags;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.event.PairHolder;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表数据加载
 */
public class MediaListLoader {
    /**
     * Shared by every task this loader starts. Lookups and writes lock on this object, and
     * clearCache does too.
     */
    private final List<MediaBean> cachedBeans = new ArrayList<>();

    public void clearCache() {
        synchronized (cachedBeans) {
            cachedBeans.clear();
        }
    }

    public void loadMediaData(MediaData mediaData,
                              @NonNull LaunchParams launchParams,
                              @NonNull PlaybackFlags playbackFlags,
                              boolean loadFormCache,
                              @NonNull LoadCallback callback) {
        // Returns at once; the lookups and the request run on TaskExecutor.
        TaskExecutor.execute(new MediaBeanLoadTask(mediaData,
                cachedBeans,
                launchParams,
                playbackFlags,
                callback,
                loadFormCache));
    }

    /**
     * Matches beans by MediaPermissionChecks.isSameMedia rather than by id and returns -1 when
     * none matches; callers hold the lock on the list.
     */
    private static int indexOfBean(@NonNull List<MediaBean> mediaBeans,
                                   @NonNull MediaBean otherBean) {
        for (int i = 0; i < mediaBeans.size(); i++) {
            MediaBean mediaBean = mediaBeans.get(i);
            if (MediaPermissionChecks.isSameMedia(mediaBean, otherBean)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Static, so it holds the shared bean list only through the reference it is given and not
     * through the loader.
     */
    private static class MediaBeanLoadTask extends NamedTask {
        private final MediaData mediaData;
        private final LaunchParams launchParams;
        /**
         * Used only for its isInteracting flag in the server request.
         */
        private PlaybackFlags pageInfo;
        private final LoadCallback callback;
        private final List<MediaBean> mediaBeans;
        private final boolean fromCache;

        public MediaBeanLoadTask(MediaData mediaData,
                                 @NonNull List<MediaBean> mediaBeans,
                                 @NonNull LaunchParams launchParams,
                                 @NonNull PlaybackFlags playbackFlags,
                                 @NonNull LoadCallback callback,
                                 boolean loadFormCache) {
            super("LoadMediaBeanRunnable");

            this.mediaData = mediaData;
            this.launchParams = launchParams;
            this.pageInfo = playbackFlags;
            this.callback = callback;
            this.mediaBeans = mediaBeans;
            this.fromCache = loadFormCache;
        }

        @Override
        public void execute() {
            // When loadFormCache is true, both local lookups are skipped and only the server
            // request runs.
            if (!fromCache) {
                synchronized (mediaBeans) {
                    for (MediaBean cachedBean : mediaBeans) {
                        if (cachedBean != null && cachedBean.getId() != null
                                && cachedBean.getId() == mediaData.getDataId()) {
                            mediaData.setMediaBean(cachedBean);
                            // A memory hit returns here, so no server request is made for it.
                            callback.onSuccess(mediaData);
                            return;
                        }
                    }
                }

                // A database hit does not return; the server request below still runs and calls
                // onSuccess a second time.
                MediaBean mediaBean = LocalDataManager.getInstance().getMediaById(mediaData.getDataId());
                if (mediaBean != null) {
                    mediaData.setMediaBean(mediaBean);
                    callback.onSuccess(mediaData);
                }
            }

            MediaApi mediaApi = new MediaApi(AccessTokenKeeper.getOauthBean());
            mediaApi.getMediaShow(mediaData.getDataId(),
                    mediaData.getStatisticsPushSt(),
                    pageInfo.isInteracting(),
                    new ApiRequest<MediaBean>() {
                        @Override
                        public void onSuccess(int requestCode, MediaBean mediaBean) {
                            // The server response is stored before the callback, so later database
                            // lookups find it.
                            LocalDataManager.getInstance().saveMedia(mediaBean);
                            // The server bean may come without its user, which is then filled in
                            // from the database by userId.
                            if (mediaBean.getUser() == null) {
                                mediaBean.setUser(LocalDataManager.getInstance().getUserById(mediaBean.getUserId()));
                            }
                            mediaData.setMediaBean(mediaBean);
                            callback.onSuccess(mediaData);
                            // Replacing an existing match keeps the shared list free of duplicates
                            // for the same media.
                            synchronized (mediaBeans) {
                                int index = indexOfBean(mediaBeans, mediaBean);
                                if (index != -1) {
                                    mediaBeans.set(index, mediaBean);
                                } else {
                                    mediaBeans.add(mediaBean);
                                }
                            }
                        }

                        @Override
                        public void onErrorReceived(APIException apiException) {
                            callback.onError(mediaData.getDataId(), new ErrorData(null, apiException));
                        }

                        @Override
                        public void onServerErrorReceived(ErrorBean errorBean) {
                            // For error codes 20401 and 26001 the media id and the error text are
                            // also posted on EventBus as a PairHolder; every server error then
                            // reaches onError.
                            switch (errorBean.getError_code()) {
                                case 20401:
                                case 26001:
                                    EventBus.getDefault().post(new PairHolder(mediaData.getDataId(), errorBean.getError()));
                                    break;
                                default:
                                    break;
                            }

                            callback.onError(mediaData.getDataId(), new ErrorData(errorBean, null));
                        }
                    });
        }
    }

    /**
     * 数据加载回调
     */
    public interface LoadCallback {
        /**
         * 数据加载完成
         */
        @WorkerThread
        void onSuccess(@NonNull MediaData mediaData);

        /**
         * 数据加载失败
         */
        @WorkerThread
        void onError(long mediaId, @NonNull ErrorData errorData);
    }
}
