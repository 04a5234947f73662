/*
 * Holds the media list of a detail page and drives the view through MediaUiCallbacks.
 * setLoadingState selects an item, records currentIndex, loads details for it and its neighbours
 * through MediaListLoader, and asks for another page near the end. Loader callbacks run on a
 * worker thread and post list changes back to the main looper. loadingIds guards both per-item
 * detail loads and the single open list request, which a MediaListResponseEvent closes. The inner
 * subscriber, registered from onScrollStart to onScrollEnd, copies like, follow, comment, lock and
 * delete events into matching items.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.api.error.ErrorHandlerManager;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.media.PlayTimeRecorder;
import com.renvozo.meipaimv.community.feedline.media.VideoPreloader;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.collection.DataPool;
import com.renvozo.meipaimv.community.mediadetail.collection.DetailStateStore;
import com.renvozo.meipaimv.community.mediadetail.event.MediaCommentEvent;
import com.renvozo.meipaimv.community.mediadetail.event.MediaDataEvent;
import com.renvozo.meipaimv.community.mediadetail.event.MediaListResponseEvent;
import com.renvozo.meipaimv.community.mediadetail.event.MediaResult;
import com.renvozo.meipaimv.community.mediadetail.helper.MediaPermissionChecks;
import com.renvozo.meipaimv.community.mediadetail.helper.ViewUtils;
import com.renvozo.meipaimv.community.mediadetail.state.PlaybackFlags;
import com.renvozo.meipaimv.community.mediadetail.section.media.contract.MediaDataSource;
import com.renvozo.meipaimv.community.mediadetail.section.media.contract.MediaUiCallbacks;
import com.renvozo.meipaimv.community.mediadetail.section.media.medialist.MediaListLoader;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.event.FlagCount;
import com.renvozo.meipaimv.event.IdHolder;
import com.renvozo.meipaimv.event.LikeChangeEvent;
import com.renvozo.meipaimv.event.LogoutEvent;
import com.renvozo.meipaimv.event.LongHolder;
import com.renvozo.meipaimv.event.MediaDeleteEvent;
import com.renvozo.meipaimv.event.MediaHolder;
import com.renvozo.meipaimv.event.PairHolder;
import com.renvozo.meipaimv.event.UnloginFollowSuccessEvent;
import com.renvozo.meipaimv.event.UserFlags;
import com.renvozo.meipaimv.event.UserState;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ListUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaPresenter implements MediaDataSource {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MediaListLoader mediaLoader = new MediaListLoader();
    /**
     * Tracks two things. One is the data ids whose detail load is in flight (enableItem,
     * isItemEnabled, disableItem). The other is whether a list request is open, set by activate
     * and cleared by deactivate when a response arrives.
     */
    private final DetailStateStore loadingIds = new DetailStateStore();
    private final DataPool<MediaData> mediaList = new DataPool<>();
    private final MediaUiCallbacks view;
    private final Context context;
    private final LaunchParams launchParams;
    private final MediaEventSubscriber eventSubscriber;
    /**
     * Index into mediaList of the selected item. It stays -1 until the first setLoadingState with
     * a valid item, and refreshMediaList reads -1 as "start at 0".
     */
    private int currentIndex = -1;
    /**
     * Position of the launch's initial media, set in notifyDataChanged to the first entry matching
     * initMediaId, or 0 when none matches.
     */
    private int initIndex;
    /**
     * Cleared by the first detail load at initIndex. That load is the only one sent with
     * interacting set to false.
     */
    private boolean firstPlayPending = true;
    /**
     * Cleared the first time getStatisticsListener sees the initial media as current. Only that
     * call returns flags with locked set to false.
     */
    private boolean firstShowPending = true;
    /**
     * Set when a page comes back empty without error, or at launch when there is no signal tower
     * id. While set, setLoadingState and onPageEnd request no more pages; refreshes and failed
     * refreshes reset it.
     */
    private boolean reachedEnd;
    /**
     * Copied from setRefreshing's argument. It makes the next refresh response select index 0
     * instead of keeping currentIndex, then it is cleared.
     */
    private boolean pendingRefresh = false;

    private MediaPresenter(@NonNull Context context, @NonNull MediaUiCallbacks view, @NonNull LaunchParams params) {
        this.view = view;
        this.context = context;
        this.launchParams = params;
        eventSubscriber = new MediaEventSubscriber();
    }

    public static MediaDataSource create(@NonNull Context context, @NonNull MediaUiCallbacks callbacks, @NonNull LaunchParams params) {
        return new MediaPresenter(context, callbacks, params);
    }

    /**
     * Reselects an item after removeMedia took itemCount entries out, the first at position. With
     * one removal, the item that moved into that slot is selected, or the new last item if the
     * removed one was last. For example, removing index 4 from 5 items leaves size 4, so position
     * == size and index 3 is selected. Several removals go back to index 0; zero removals on a
     * non-empty list change nothing.
     */
    private void onListChanged(int itemCount, int position) {
        if (mediaList.isEmpty()) {
            view.onStop();
        } else if (itemCount == 1) {
            view.onPositionChanged(position);
            if (position == 0) {
                setLoadingState(false, 0);
            } else if (position == mediaList.size()) {
                setLoadingState(false, mediaList.size() - 1);
            } else {
                setLoadingState(false, position);
            }
        } else if (itemCount > 1) {
            view.onToggle(false);
            setLoadingState(false, 0);
        }
    }

    /**
     * This is a no-op when the item has no valid id or a load for that id is already in flight.
     * The id stays marked until onSuccess or onError clears it on the main thread.
     */
    private void loadDetail(final int position, boolean clear) {
        final MediaData mediaData = mediaList.getItem(position);
        if (MediaPermissionChecks.hasValidDataId(mediaData) && !loadingIds.isItemEnabled(mediaData.getDataId())) {
            loadingIds.enableItem(mediaData.getDataId());
            // Only the first load of the launch's initial item is sent as not interacting. Every
            // later load, including neighbours and reloads of that same item, is sent as
            // interacting.
            PlaybackFlags flags = new PlaybackFlags();
            if (position == initIndex && firstPlayPending) {
                firstPlayPending = false;
                flags.setInteracting(false);
            } else {
                flags.setInteracting(true);
            }
            // Both callbacks arrive on a worker thread, so every touch of loadingIds, mediaList
            // and the view is posted to mainHandler.
            mediaLoader.loadMediaData(mediaData, launchParams, flags, clear, new MediaListLoader.LoadCallback() {
                @Override
                @WorkerThread
                public void onError(final long id, @NonNull final ErrorData errorData) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingIds.disableItem(id);
                            // Only server-side errors, meaning no exception and an ErrorBean
                            // present, are acted on. The id is unmarked first, so a failed id
                            // can be retried by loadDetail.
                            if ( (errorData.getException() == null) &&
                                    (errorData.getErrorBean() != null) ) {
                                ErrorBean errorBean = errorData.getErrorBean();
                                // Either of these two codes makes every entry with this id leave
                                // the list through removeMedia. Any other code keeps the entry.
                                switch (errorBean.getError_code()) {
                                    case 20401:
                                    case 26001:
                                        // 视频已被删除
                                        removeMedia(id);
                                        break;
                                    default:
                                        break;
                                }

                                // An error message is shown only when the failed load was for the
                                // selected index and ErrorHandlerManager does not already handle
                                // this error. Neighbour failures stay silent.
                                if (position == currentIndex) {
                                    // 如果是当前正在播放的视频，显示错误提示
                                    if (!ErrorHandlerManager.getInstance().isHandledError(errorBean)) {
                                        view.onMessage(errorBean.getError());
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                @WorkerThread
                public void onSuccess(@NonNull final MediaData data) {
                    // Only loads for an index other than the selected one get their video
                    // preloaded here.
                    if (position != currentIndex) {
                        List<MediaBean> mediaForPreload = new ArrayList<>();
                        mediaForPreload.add(data.getMediaBean());
                        VideoPreloader.preload(mediaForPreload);
                    }

                    // Runs on the worker thread before the post, so the local user record is
                    // updated before the view redraws the item.
                    syncFollowState(data);
                    PlayTimeRecorder.recordTime(11);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingIds.disableItem(data.getDataId());
                            // Every entry with this id is updated, not just the first, and each
                            // one gets its own onItemUpdated call.
                            List<MediaData> currentList = mediaList.getItems();
                            for (int i = 0; i < currentList.size(); i++) {
                                MediaData currentData = mediaList.getItem(i);
                                if (currentData.getDataId() == data.getDataId()) {
                                    currentData.setMediaBean(data.getMediaBean());
                                    view.onItemUpdated(currentIndex, i, data);
                                }
                            }
                            EventPoster.postMediaUpdate(data);
                        }
                    });
                }
            });
        }
    }

    /**
     * Removes every entry with this id. If the selected item is among them, view.onDestroy runs
     * before removal and onCurrentMediaDeleted runs after reselection. deletePosition keeps only
     * the first match, which onListChanged uses when exactly one entry went. For ids [7, 9, 7] and
     * mid 7, deleteCount is 2, so the selection returns to index 0.
     */
    private void removeMedia(long mid) {
        boolean curentDelete = false;
        int deleteCount = 0;
        int deletePosition = 0;

        // Checked before the loop because once entries are removed, currentIndex may point at a
        // different item.
        if (mediaList.getItem(currentIndex) != null
                && mediaList.getItem(currentIndex).getDataId() == mid) {
            view.onDestroy();
            curentDelete = true;
        }

        int position = 0;
        Iterator<MediaData> iterator = mediaList.getItems().iterator();
        while (iterator.hasNext()) {
            MediaData data = iterator.next();
            if (data.getDataId() == mid) {
                iterator.remove();
                deleteCount++;
                if (deleteCount == 1) {
                    deletePosition = position;
                }
            }
            position++;
        }

        onListChanged(deleteCount, deletePosition);

        if (mediaList.isEmpty()) {
            view.onStop();
        } else if (curentDelete) {
            view.onCurrentMediaDeleted();
        }
    }

    /**
     * Answers the list request opened by setRefreshing or onPageEnd, so deactivating first lets
     * the next one go out. A refresh with an error goes to onLoadEmpty, and a refresh with a list
     * either replaces or refreshes it. A refresh with neither does nothing; any other response is
     * appended.
     */
    @MainThread
    private void handleListResponse(@NonNull MediaListResponseEvent response) {
        loadingIds.deactivate();
        if (response.refresh) {
            if (response.error != null) {
                onLoadEmpty();
            } else if (response.mediaList != null) {
                if (response.replace) {
                    replaceList(response.mediaList);
                } else {
                    refreshMediaList(response.mediaList);
                }
            }
        } else {
            appendMediaList(response.mediaList, response.error);
        }
    }

    /**
     * A null following value counts as not following on both sides. The local user store is
     * written only when the loaded detail and the stored user disagree, and never for users it has
     * no record of.
     */
    private void syncFollowState(MediaData data) {
        if (data.getMediaBean() != null && data.getMediaBean().getUser() != null) {
            UserBean local = LocalDataManager.getInstance().getUserById(data.getMediaBean().getUser().getId());
            if (local != null) {
                final boolean detailFollowState = data.getMediaBean().getUser().getFollowing() == null ? false : data.getMediaBean().getUser().getFollowing();
                final boolean localFollowState = local.getFollowing() == null ? false : local.getFollowing();
                if (detailFollowState != localFollowState) {
                    LocalDataManager.getInstance().updateUserFollowInfo(data.getMediaBean().getUser());
                }
            }
        }
    }

    /**
     * An empty or null list leaves the current list alone. Otherwise selection restarts at index 0
     * with clear set, and the view is toggled on.
     */
    private void replaceList(List<MediaData> newList) {
        if (!ViewUtils.isListEmpty(newList)) {
            mediaList.clear();
            mediaList.addItems(newList);
            setLoadingState(true, 0);
            view.onToggle(true);
        }
    }

    /**
     * An empty page with an error calls onStart, while an empty page without one marks the end of
     * the list. A non-empty page reports the inserted range from the old size; for example, 10
     * items plus 5 gives onRangeChanged(10, 5).
     */
    private void appendMediaList(List<MediaData> appends, ErrorData error) {
        if (!ViewUtils.isListEmpty(appends)) {
            final int oldSize = mediaList.size();
            mediaList.addItems(appends);
            view.onRangeChanged(oldSize, appends.size());
        } else {
            if (error != null) {
                view.onStart();
            } else {
                reachedEnd = true;
                view.setMuted(mediaList.isEmpty());
            }
        }
    }

    /**
     * A non-empty refresh keeps the selected index, so a list at index 6 selects 6 again. It
     * starts at 0 instead if nothing was selected yet or setRefreshing was called with reset. An
     * empty refresh keeps the old list and only calls onHide.
     */
    private void refreshMediaList(List<MediaData> newList) {
        reachedEnd = false;
        if (!ViewUtils.isListEmpty(newList)) {
            mediaList.clear();
            mediaList.addItems(newList);
            view.onToggle(false);
            int position = (currentIndex == -1 || pendingRefresh) ? 0 : currentIndex;
            pendingRefresh = false;
            view.setLocked(false);
            setLoadingState(true, position);
        } else {
            view.onHide();
        }
    }

    /**
     * Reached for a refresh that failed. reachedEnd is reset so paging can resume, and the view is
     * locked only when there is nothing to show.
     */
    private void onLoadEmpty() {
        reachedEnd = false;
        if (mediaList.isEmpty()) {
            view.setLocked(true);
        }
        view.onResume();
    }

    @Override
    @MainThread
    public MediaData getMediaData(int position) {
        return mediaList.getItem(position);
    }

    @Override
    public void notifyDataChanged() {
        // Without an initial id or initial list, the first list comes from a reset refresh.
        // Otherwise the passed list is shown at once and the entry matching initMediaId is
        // selected with clear set.
        if ((launchParams.media.initMediaId == -1L) || launchParams.media.initMediaList.isEmpty()) {
            setRefreshing(true);
        } else {
            LaunchParams.Media media = launchParams.media;
            mediaList.addItems(media.initMediaList);
            initIndex = 0;
            final long initId = launchParams.media.initMediaId;
            List<MediaData> items = mediaList.getItems();
            for (int i = 0; i < items.size(); i++) {
                MediaData data = items.get(i);
                if (data.getDataId() == initId) {
                    initIndex = i;
                    break;
                }
            }
            view.onToggle(false);
            if ((media.initMediaList.get(0) != null) &&
                    (media.initMediaList.get(0).getDataId() != 0L)) {
                EventPoster.postSignalTowerData(launchParams, media.initMediaList.get(0));
            }
            setLoadingState(true, initIndex);
            // List responses are matched on signalTowerId. With an empty id the list is marked as
            // ended at once, so onPageEnd never opens a request.
            if (TextUtils.isEmpty(launchParams.signalTowerId)) {
                reachedEnd = true;
                view.setMuted(mediaList.isEmpty());
            }
        }
    }

    @Override
    public void setRefreshing(boolean reset) {
        // Only one list request is open at a time. A refresh while one is open only calls
        // view.onHide and leaves pendingRefresh unchanged.
        if (loadingIds.isActive()) {
            view.onHide();
        } else {
            pendingRefresh = reset;
            loadingIds.activate();
            view.onShow();
            // The detail loader's cache is cleared only when a refresh request actually goes out.
            mediaLoader.clearCache();
            final boolean empty = mediaList.isEmpty();
            EventPoster.postSignalTowerFlag(launchParams, empty);
        }
    }

    @Override
    public void setLoadingState(boolean clear, int position) {
        // Ignored when the item at position has no valid id. The view receives both the old and
        // the new index. Paging starts near the end: with 10 items, positions 8 and 9 (both > 7)
        // call onPageEnd unless reachedEnd is set.
        MediaData data = mediaList.getItem(position);
        if (MediaPermissionChecks.hasValidDataId(data)) {
            final int tmp = currentIndex;
            currentIndex = position;
            view.onStateUpdated(clear, tmp, currentIndex, data);
            setEmptyState(false);
            EventPoster.postSignalTowerComment(launchParams, data);
            if ((position > mediaList.size() - 3) && !reachedEnd) {
                onPageEnd();
            }
        }
    }

    @Override
    @MainThread
    public void onPageEnd() {
        // Opens a list request unless the end was reached or a request is already open. loadingIds
        // stays active until handleListResponse deactivates it.
        if ((!reachedEnd) && !loadingIds.isActive()) {
            loadingIds.activate();
            view.onPause();
            EventPoster.postSignalTowerReset(launchParams);
        }
    }

    @Override
    public void onItemRemoved(int index) {
        if (index > -1) {
            final List<MediaData> mediaDataList = mediaList.getItems();
            if (ListUtil.isNotEmpty(mediaDataList)) {
                List<MediaBean> urgentPreVideo = new ArrayList<>();
                int lastCount = Math.min(mediaDataList.size(), index + 3);
                for (int i = index; i < lastCount; i++) {
                    MediaData data = mediaDataList.get(i);
                    if (data != null) {
                        MediaBean mediaBean = data.getMediaBean();
                        if (mediaBean != null) {
                            urgentPreVideo.add(mediaBean);
                        }
                    }
                }
                if (!urgentPreVideo.isEmpty()) {
                    VideoPreloader.preload(urgentPreVideo);
                }
            }
        }
    }

    @Override
    public void setEmptyState(boolean clear) {
        // Loads details for the selected item and for each neighbour that exists. At index 0 in a
        // list of 3 that means items 0 and 1. loadDetail skips ids that are already loading.
        loadDetail(currentIndex, clear);

        if (currentIndex > 0) {
            loadDetail(currentIndex - 1, clear);
        }

        if (currentIndex < mediaList.size() - 1) {
            loadDetail(currentIndex + 1, clear);
        }
    }

    @Override
    public LaunchParams getLaunchParams() {
        return launchParams;
    }

    @Override
    public void setPaused(boolean pause) {
        // Only the pause case reloads, and only when PlayTimeRecorder.shouldSkip(11) holds and the
        // network is up. onScrollStart runs the same check.
        if (pause) {
            if (PlayTimeRecorder.shouldSkip(11) &&
                    NetworkUtils.isNetworkAvailable(MeiPaiApplication.getContext())) {
                setEmptyState(true);
            }
        }
    }

    @Override
    public MediaData getCurrentMedia() {
        return mediaList.getItem(currentIndex);
    }

    @Override
    public PlaybackFlags getStatisticsListener() {
        // With nothing selected, the flags are returned as newly built. locked is false only the
        // first time the launch's initial media is current.
        MediaData current = getCurrentMedia();
        PlaybackFlags flags = new PlaybackFlags();
        if (current != null) {
            if (current.getDataId() == launchParams.media.initMediaId && firstShowPending) {
                firstShowPending = false;
                flags.setLocked(false);
            } else {
                flags.setLocked(true);
            }
        }
        return flags;
    }

    @Override
    @MainThread
    public int getCurrentPosition() {
        return mediaList.size();
    }

    @Override
    public void onScrollStart() {
        // Must be paired with onScrollEnd, because EventBus rejects registering the same
        // subscriber twice.
        eventSubscriber.register();

        if (PlayTimeRecorder.shouldSkip(11) &&
                NetworkUtils.isNetworkAvailable(MeiPaiApplication.getContext())) {
            setEmptyState(true);
        }
    }

    @Override
    public void onScrollEnd() {
        eventSubscriber.unregister();
        // Drops every pending main-thread post, including detail results that have not reached the
        // list yet.
        mainHandler.removeCallbacksAndMessages(null);

        MediaData currentMedia = getCurrentMedia();
        if (MediaPermissionChecks.hasValidDataId(currentMedia)) {
            EventPoster.postSignalTowerLike(launchParams, currentMedia);
        }
    }

    /**
     * Copies event bus events into mediaList while registered. Every handler runs on the main
     * thread and returns at once when the activity is no longer alive.
     */
    public class MediaEventSubscriber {

        /**
         * 通过MediaData更新Feed列表
         *
         * @param mediaData 需要更新的 MediaData
         */
        private void updateMediaInList(@NonNull MediaData mediaData) {
            // Stops at the first matching entry, unlike the like, lock and follow handlers, which
            // update every match.
            List<MediaData> list = mediaList.getItems();
            for (int i = 0; i < list.size(); i++) {
                MediaData data = list.get(i);
                if (data != null && data.getDataId() == mediaData.getDataId()) {
                    data.setMediaBean(mediaData.getMediaBean());
                    view.onItemUpdated(currentIndex, i, data);
                    EventPoster.postMediaUpdate(data);
                    break;
                }
            }
        }

        /**
         * 注册EventBus订阅
         */
        public void register() {
            EventBus.getDefault().register(this);
        }

        /**
         * 反注册EventBus订阅
         */
        public void unregister() {
            EventBus.getDefault().unregister(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventCommentAdd(MediaResult mediaEvent) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }

            // Any comment result that carries a media bean refreshes the matching item.
            if (mediaEvent.media.getMediaBean() != null) {
                updateMediaInList(mediaEvent.media);
            }

            if (mediaEvent.event instanceof MediaResult.CommentErrorResult) {
                MediaResult.CommentErrorResult error = (MediaResult.CommentErrorResult) mediaEvent.event;
                if (error.error.getErrorBean() == null) {
                    return;
                }

                // For these two codes every entry with the id takes the event's media bean and is
                // posted as updated, but the view is not redrawn.
                switch (error.error.getErrorBean().getError_code()) {
                    case 20310:
                    case 20311:
                        List<MediaData> list = mediaList.getItems();
                        for (int i = 0; i < list.size(); i++) {
                            MediaData data = list.get(i);
                            if (data.getDataId() == mediaEvent.media.getDataId()) {
                                data.setMediaBean(mediaEvent.media.getMediaBean());
                                EventPoster.postMediaUpdate(data);
                            }
                        }
                        break;
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventCommentDelete(MediaCommentEvent mediaEvent) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }

            if (mediaEvent.media.getMediaBean() != null) {
                updateMediaInList(mediaEvent.media);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventDestoryLikeState(IdHolder holder) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }
            // Clears the liked flag on each entry with this id. A null like count becomes 0; any
            // other count is kept.
            final long deleteId = holder.getId();

            // 如果是清除被删除视频的赞状态
            List<MediaData> list = mediaList.getItems();
            for (int i = 0; i < list.size(); i++) {
                MediaData data = list.get(i);
                if (data.getMediaBean() != null && data.getDataId() == deleteId) {
                    MediaBean tempMedia = data.getMediaBean();
                    tempMedia.setLiked(false);
                    tempMedia.setLike_count(tempMedia.getLike_count() == null ? 0 : tempMedia.getLike_count());
                    view.onItemUpdated(currentIndex, i, data);
                    EventPoster.postMediaUpdate(data);
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventFollowChange(UserFlags userEvent) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }
            UserBean userBean = userEvent.getUser();
            if (userBean != null) {
                for (int i = 0; i < mediaList.size(); i++) {
                    MediaData dataBean = mediaList.getItem(i);
                    if (dataBean.getMediaBean() != null
                            && dataBean.getMediaBean().getUser() != null) {

                        if (dataBean.getMediaBean().getUser().getId().equals(userBean.getId())) {
                            // The user counts as followed if the event's flag is set or the bean
                            // says following is TRUE. Each media item by that user is then
                            // redrawn.
                            final boolean originFollow = userEvent.isStatusFlag() || Boolean.TRUE.equals(userBean.getFollowing());
                            dataBean.getMediaBean().getUser().setFollowing(originFollow);
                            view.onItemUpdated(currentIndex, i, dataBean);
                            EventPoster.postMediaUpdate(dataBean);
                        }
                    }
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventLikeChange(LikeChangeEvent mediaEvent) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }

            // 如果是赞状态更新
            MediaBean media = mediaEvent.getMedia();
            // Events without media or without a media id are ignored. Each entry with the id takes
            // both the liked flag and the like count from the event.
            if (media != null && media.getId() != null) {

                final long changeId = media.getId();
                List<MediaData> list = mediaList.getItems();
                for (int i = 0; i < list.size(); i++) {
                    final MediaData dataBean = mediaList.getItem(i);
                    MediaBean tempMedia = dataBean.getMediaBean();
                    if (tempMedia != null && dataBean.getDataId() == changeId) {
                        tempMedia.setLiked(media.getLiked());
                        tempMedia.setLike_count(media.getLike_count());
                        view.onItemUpdated(currentIndex, i, dataBean);
                        EventPoster.postMediaUpdate(dataBean);
                    }
                }

            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventLogin(UserState userState) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }

            // A login reloads details of the selected item and its neighbours with clear set.
            setEmptyState(true);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventLogout(LogoutEvent event) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }

            // A logout does the same reload with clear set.
            setEmptyState(true);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMVDelete(MediaDeleteEvent mediaEvent) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }
            // removeMedia also reselects an item and tells the view when the current item went.
            removeMedia(mediaEvent.id);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMVHasDeleted(PairHolder mediaEvent) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }
            // A null id is ignored.
            final Long id = mediaEvent.getId();
            if (id != null) {
                removeMedia(id);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMediaDislike(LongHolder mediaEvent) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }

            // 如果用户点击忽略功能，则从现在列表中移除
            view.onRefresh();

            // Marks the current item's unlike button as selected before removing every entry with
            // its id.
            MediaData currentMedia = getCurrentMedia();
            currentMedia.getUnlikeParams().setUnlikedButtonSelected(true);
            removeMedia(currentMedia.getDataId());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMediaListResponse(MediaListResponseEvent event) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }

            // Responses are matched on signalTowerId, so lists requested by other detail pages are
            // ignored.
            if (event.signalTowerId.equals(launchParams.signalTowerId)) {
                handleListResponse(event);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventNewUserUnLoginFollowSuccess(UnloginFollowSuccessEvent event) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }

            // A follow made without login also reloads the selected item and its neighbours with
            // clear set.
            setEmptyState(true);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventNotchScreenConfigChanged(FlagCount event) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }

            // Redraws only the selected item, passing currentIndex as both indexes.
            view.onItemUpdated(currentIndex, currentIndex, getCurrentMedia());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventShamCommentClear(MediaDataEvent shamCommentClearEvent) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }

            if (shamCommentClearEvent.media.getMediaBean() != null) {
                updateMediaInList(shamCommentClearEvent.media);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventUnLockMedia(MediaHolder mediaEvent) {
            if (!ActivityUtils.isActivityAlive(context)) {
                return;
            }

            // 如果是锁状态更新
            MediaBean media = mediaEvent.getMedia();
            if (media != null && media.getId() != null) {
                final long changeId = media.getId();
                List<MediaData> list = mediaList.getItems();
                for (int i = 0; i < list.size(); i++) {
                    final MediaData dataBean = list.get(i);
                    // Each entry with the id takes the event's locked flag; entries without a
                    // media bean are skipped.
                    if (changeId == dataBean.getDataId() && dataBean.getMediaBean() != null) {
                        dataBean.getMediaBean().setLocked(media.getLocked());
                        view.onItemUpdated(currentIndex, i, dataBean);
                        EventPoster.postMediaUpdate(dataBean);
                    }
                }
            }
        }
    }

}
