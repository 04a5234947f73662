/*
 * Drives the comment list for one media item. It loads the first page and later pages through
 * CommentListLoader, keeps the rows in a DataPool and tells the view which rows changed. Loader
 * callbacks may run on worker threads, so their results are posted to a main-looper Handler, which
 * applies them to the pool and the view; a DetailStateStore flag stops loadMore from starting
 * while a load is active. Once refreshComments registers the object with EventBus, events for the
 * same media id add, replace, remove or restyle comments, including placeholder ("sham") comments
 * that are matched by UUID and later replaced or dropped.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.presenter;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.renvozo.meipaimv.api.error.ErrorHandlerManager;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.collection.DataPool;
import com.renvozo.meipaimv.community.mediadetail.collection.DetailStateStore;
import com.renvozo.meipaimv.community.mediadetail.event.MediaCommentEvent;
import com.renvozo.meipaimv.community.mediadetail.event.MediaCommentUpdateEvent;
import com.renvozo.meipaimv.community.mediadetail.event.MediaDataEvent;
import com.renvozo.meipaimv.community.mediadetail.event.MediaResult;
import com.renvozo.meipaimv.community.mediadetail.event.MediaSelectEvent;
import com.renvozo.meipaimv.community.mediadetail.helper.ViewUtils;
import com.renvozo.meipaimv.community.mediadetail.section.comment.CommentContract2;
import com.renvozo.meipaimv.community.mediadetail.section.comment.action.CommentCountUpdater;
import com.renvozo.meipaimv.community.mediadetail.section.comment.action.CommentListLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter for one MediaData; it is built only through create, and every event handler ignores
 * events whose media data id differs from this one.
 */
public class CommentListPresenter2 implements CommentContract2.CommentController {

    private final CommentContract2.CommentEventListener view;
    private final CommentListLoader commentLoader;
    private final MediaData mediaData;
    private final DataPool<CommentData> dataList;

    /**
     * Loading flag: it is set when retryLoad or loadMore starts a request and cleared when that
     * request's result or error reaches the main thread.
     */
    private final DetailStateStore loadingTracker;
    /**
     * Set when a later page comes back empty; from then on loadMore does nothing until retryLoad
     * resets it.
     */
    private boolean noMoreData = false;
    /**
     * Derived from the size of the first page in showComments, forced false when the first load
     * fails with an empty list, and reset by retryLoad.
     */
    private boolean hasMore = true;
    /**
     * Start time of the first-page request, used to hold results back so the loading state stays
     * visible for about 350 ms.
     */
    private long requestStartTime;
    /**
     * Every change to the list and to the view goes through this main-looper handler, which lets
     * cancelLoad drop pending updates in one call.
     */
    private final Handler mainHandler;

    private CommentListPresenter2(@NonNull CommentContract2.CommentEventListener eventListener,
                                  @NonNull MediaData mediaData) {
        this.view = eventListener;
        this.mediaData = mediaData;
        this.commentLoader = new CommentListLoader(mediaData);
        this.dataList = new DataPool<>();
        this.loadingTracker = new DetailStateStore();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Static factory that returns the presenter typed as the contract interface, so callers see
     * only CommentController.
     */
    public static CommentContract2.CommentController create(@NonNull CommentContract2.CommentEventListener eventListener,
                                                            @NonNull MediaData mediaData) {
        return new CommentListPresenter2(eventListener, mediaData);
    }

    @MainThread
    @Override
    public void retryLoad() {
        // Paging state is reset so that loadMore can run again after this first page arrives.
        noMoreData = false;
        hasMore = true;
        loadingTracker.activate();
        // The loading state is shown only if, 400 ms later, the load is still marked active and no
        // rows are shown, so a fast response never shows it; the comment count is refreshed at the
        // same moment.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingTracker.isActive() && dataList.isEmpty()) {
                    view.onLoadStarted();
                }
                updateCommentCount();
            }
        }, 400);

        requestStartTime = System.currentTimeMillis();
        // Max id 0 asks for the first page; the loader may answer with cached comments first and
        // fetched ones later, and both go through showComments.
        commentLoader.loadComments(0, new CommentListLoader.CommentListCallback() {
            @WorkerThread
            @Override
            public void onLoadError(@NonNull final ErrorData error) {
                long time = System.currentTimeMillis() - requestStartTime;
                long delayTime = 0L;
                // Errors are held back until about 350 ms after the request: an error after 120 ms
                // waits 230 ms more, one after 300 ms or later is shown at once.
                if (time < 300L) {
                    delayTime = 350L - time;
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With nothing shown, the error ends paging and completes as a failure;
                        // with rows already shown (for example from cache), it completes as a
                        // success and keeps the current hasMore.
                        if (dataList.isEmpty()) {
                            hasMore = false;
                            view.onLoadCompleted(false, false);
                        } else {
                            view.onLoadCompleted(true, hasMore);
                        }
                        loadingTracker.deactivate();
                        handleError(error);
                    }
                }, delayTime);
            }

            @WorkerThread
            @Override
            public void onCachedComments(@NonNull List<CommentData> comments) {
                showComments(comments, true);
            }

            @WorkerThread
            @Override
            public void onFetchedComments(@NonNull List<CommentData> comments) {
                showComments(comments, false);
            }
        });
    }

    @MainThread
    @Override
    public void loadMore() {
        // A page is requested only when no load is running, the last page was not empty and the
        // first page looked full.
        if (loadingTracker.isActive() || noMoreData || !hasMore) {
            return;
        }
        // The next page is keyed by the data id of the last row shown; nothing is requested when
        // no last item is returned.
        CommentData comment = dataList.getItem(dataList.size() - 1);
        if (comment != null) {
            final long maxId = comment.getDataId();
            loadingTracker.activate();
            view.onSubPanelToggled(true);
            commentLoader.loadComments(maxId, new CommentListLoader.CommentListCallback() {
                @Override
                public void onLoadError(@NonNull final ErrorData error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is cleared before the error is handled so that the user can
                            // trigger loadMore again.
                            loadingTracker.deactivate();
                            view.onSubPanelShown();
                            handleError(error);
                        }
                    });
                }

                @Override
                public void onCachedComments(@NonNull List<CommentData> comments) {

                }

                @Override
                public void onFetchedComments(@NonNull final List<CommentData> comments) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty page ends paging for good (until retryLoad); otherwise rows
                            // are appended and the view is told the range, for example 3 new rows
                            // after 20 existing ones gives start 20 and count 3.
                            if (comments.size() == 0) {
                                noMoreData = true;
                                view.onSubPanelHidden();
                            } else {
                                int size = dataList.size();
                                dataList.addItems(comments);
                                view.onItemRangeInserted(size, comments.size());
                            }
                            loadingTracker.deactivate();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void refreshComments() {
        // Only registers with EventBus; from then on the @Subscribe methods below get events on
        // the main thread. Calling it twice without cancelLoad in between makes EventBus throw,
        // because a subscriber may register only once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void cancelLoad() {
        // Pending posts from loads still in flight are dropped first, so none of them can fill the
        // list or touch the view after it is cleared.
        mainHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        dataList.clear();
        view.onLoadFinished();
        int removed = CommentCountUpdater.removeShamCount(mediaData, dataList.getItems());
        // A MediaDataEvent is posted only when removeShamCount reports a positive count, so that
        // other listeners pick up the changed media.
        if (removed > 0) {
            EventBus.getDefault().post(new MediaDataEvent(mediaData));
        }
    }

    @Override
    public MediaData getMediaData() {
        return mediaData;
    }

    @Override
    public int getCommentCount() {
        return dataList.size();
    }

    @Override
    public CommentData getCommentData(int position) {
        return dataList.getItem(position);
    }

    @Override
    public CommentData getCommentDataById(long dataId) {
        return dataList.getItemById(dataId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentAdd(MediaResult result) {
        if (mediaData.getDataId() != result.media.getDataId()) {
            return;
        }
        MediaResult.Result event = result.event;
        if (event instanceof MediaResult.CommentResult) {
            publishComment(((MediaResult.CommentResult) result.event).comment);
        } else if (event instanceof MediaResult.CommentErrorResult) {
            MediaResult.CommentErrorResult errorResult = (MediaResult.CommentErrorResult) result.event;
            handleCommentError(errorResult.error, errorResult.comment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentDelete(MediaCommentEvent event) {
        if (mediaData.getDataId() != event.media.getDataId()) {
            return;
        }
        CommentData comment = event.comment;
        // The loader's cache is cleared because the list is about to differ from what was cached;
        // deleting a reply only refreshes the row of its top comment, while deleting a top-level
        // comment removes its rows.
        commentLoader.clearCache();
        if (comment.isSubComment()) {
            refreshTopComment(comment);
        } else {
            removeComment(comment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentLike(MediaCommentUpdateEvent event) {
        if (mediaData.getDataId() != event.media.getDataId()) {
            return;
        }
        CommentData comment = event.comment;
        List<CommentData> currentList = dataList.getItems();
        CommentData item;
        int count = currentList.size();
        // Every row with the same data id takes the event's bean and is redrawn; the loop does not
        // stop after the first match.
        for (int i = 0; i < count; i++) {
            item = currentList.get(i);
            if (item.getDataId() == comment.getDataId()) {
                item.setCommentBean(comment.getCommentBean());
                view.onItemChanged(i);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSectionMediaDataUpdate(MediaSelectEvent event) {
        if (mediaData.getDataId() != event.media.getDataId()) {
            return;
        }
        // The newer MediaBean from the event replaces the stored one, and the header count is
        // refreshed from it.
        mediaData.setMediaBean(event.media.getMediaBean());
        updateCommentCount();
    }

    private void updateCommentCount() {
        MediaBean mediaBean = mediaData.getMediaBean();
        int count = 0;
        // A missing bean or a null comment count shows as 0.
        if (mediaBean != null && mediaBean.getComment_count() != null) {
            count = mediaBean.getComment_count();
        }
        view.onCountChanged(count);
    }

    @MainThread
    public void publishComment(@NonNull CommentData comment) {
        commentLoader.clearCache();
        if (comment.isSubComment()) {
            updateSubComment(comment);
        } else {
            addComment(comment);
        }
    }

    @WorkerThread
    private void showComments(@NonNull final List<CommentData> comments, final boolean isCache) {
        int topIndex = 0;
        CommentData comment;
        for (int i = 0; i < comments.size(); i++) {
            comment = comments.get(i);
            if (comment.isTopNewComment() && comment.isFirst()) {
                topIndex = i;
            }
        }
        // fewer than 20 comments from the first new comment on means there is no further page
        if (comments.size() - topIndex < 20) {
            hasMore = false;
        } else {
            hasMore = true;
        }
        long time = System.currentTimeMillis() - requestStartTime;
        long delayTime = 0L;
        if (time < 300L) {
            delayTime = 350L - time;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cached results leave the loading flag set, because a fetched result or an error
                // is still expected to follow.
                if (!isCache) {
                    loadingTracker.deactivate();
                }
                // Each result replaces the whole list, so fetched comments overwrite cached ones
                // instead of being appended.
                dataList.clear();
                if (comments.isEmpty()) {
                    view.onDataChanged();
                } else {
                    dataList.addItems(comments);
                    view.onLoadFinished();
                    view.onSubPanelToggled(hasMore);
                }
            }
        }, delayTime);
    }

    private void addComment(@NonNull final CommentData comment) {
        // In an empty list the comment becomes the first row and the head of its section.
        if (dataList.isEmpty()) {
            comment.setFirst(true);
            dataList.addItem(comment);
            view.onLoadFinished();
        } else {
            int size = dataList.size();
            int insertIndex = -1;
            CommentData item;
            // insertIndex ends at the last row that is both top-new and first, which is the head
            // of the new-comment section; if no such row exists, the comment is not added.
            for (int j = 0; j < size; j++) {
                item = dataList.getItem(j);
                if (item.isTopNewComment() && item.isFirst()) {
                    insertIndex = j;
                }
            }
            if (insertIndex != -1) {
                int shamIndex = indexOfShamComment(comment);
                // The head flag moves to the incoming comment unless its placeholder sits
                // somewhere else in the list. Example: the head is at 2 and there is no
                // placeholder, so row 2 loses the flag, the comment is inserted at 2 and the old
                // head shifts to 3.
                if (shamIndex == -1 || shamIndex == insertIndex) {
                    item = dataList.getItem(insertIndex);
                    item.setFirst(false);
                    view.onItemChanged(insertIndex);

                    comment.setFirst(true);
                }
                // A matching placeholder is replaced in place, so its position is kept; otherwise
                // the comment is inserted before the old head.
                if (shamIndex >= 0) {
                    dataList.setItem(shamIndex, comment);
                    view.onItemChanged(shamIndex);
                } else {
                    dataList.addItemAt(insertIndex, comment);
                    view.onItemInserted(insertIndex);
                }
            }
        }
    }

    private void updateSubComment(@NonNull CommentData subComment) {
        if (!subComment.isSubComment()) {
            return;
        }
        if (subComment.getTopCommentData() == null || subComment.getCommentBean() == null) {
            return;
        }
        // The root is found by following top-comment links all the way up; the list rows are then
        // matched by the root's data id.
        CommentData comment = getRootComment(subComment);
        // A placeholder reply is prepended to its direct top comment and raises that comment's
        // sub_count; a confirmed reply replaces its placeholder in the root's reply list, matched
        // by UUID, or is prepended if none matches.
        if (subComment.getCommentBean().isSham()) {
            addSubCommentToTop(subComment);
        } else if (comment.getCommentBean() != null) {
            List<CommentBean> subcomments = comment.getCommentBean().getSub_comment();
            if (subcomments == null) {
                subcomments = new ArrayList<>();
                comment.getCommentBean().setSub_comment(subcomments);
            }
            int shamIndex = indexOfShamBean(subComment.getCommentBean(), subcomments);
            if (shamIndex >= 0) {
                subcomments.set(shamIndex, subComment.getCommentBean());
            } else {
                subcomments.add(0, subComment.getCommentBean());
            }
        }
        List<CommentData> currentList = dataList.getItems();
        CommentData item;
        int count = currentList.size();
        // Every row for the root takes the root's bean and is redrawn, so the replies shown under
        // it follow the list just changed.
        for (int i = 0; i < count; i++) {
            item = currentList.get(i);
            if (item.getDataId() == comment.getDataId()) {
                item.setCommentBean(comment.getCommentBean());
                view.onItemChanged(i);
            }
        }
    }

    private void removeComment(@NonNull CommentData comment) {
        List<CommentData> currentList = dataList.getItems();
        // Every row with the deleted comment's data id is removed through the iterator, so
        // duplicates go too.
        Iterator<CommentData> it = currentList.iterator();
        while (it.hasNext()) {
            CommentData item = it.next();
            if (item.getDataId() == comment.getDataId()) {
                it.remove();
            }
        }
        if (!dataList.isEmpty()) {
            // mark the first hot comment and the first new comment again as section heads
            boolean isTopHot = false;
            // The first top-hot row gets the head flag; the loop then runs until the first top-new
            // row, flags it and stops. Flags already set on other rows are left as they are.
            for (int i = 0; i < currentList.size(); i++) {
                CommentData item = currentList.get(i);
                if (item.isTopHotComment() && !isTopHot) {
                    isTopHot = true;
                    item.setFirst(true);
                } else if (item.isTopNewComment()) {
                    item.setFirst(true);
                    break;
                }
            }
            // If rows remain, the whole list is refreshed; if none remain, the view gets the
            // data-changed call instead.
            view.onRefreshed();
        } else {
            view.onDataChanged();
        }
    }

    private int indexOfShamComment(@NonNull CommentData comment) {
        // Without a sham UUID on the incoming comment there is nothing to match, so -1 is
        // returned.
        if (comment == null || comment.getCommentBean() == null || comment.getCommentBean().getShamUUID() == null) {
            return -1;
        }
        List<CommentData> currentList = dataList.getItems();
        CommentData item;
        for (int i = 0; i < currentList.size(); i++) {
            item = currentList.get(i);
            // Only rows whose bean is marked sham are compared, and the first UUID match wins.
            if (item.getCommentBean().isSham()) {
                if (comment.getCommentBean().getShamUUID().equals(item.getCommentBean().getShamUUID())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int indexOfShamBean(CommentBean commentBean, List<CommentBean> subcomments) {
        // Returns the index of the first bean in the list with the same sham UUID, or -1 when the
        // UUID or the list is null or nothing matches.
        if (commentBean.getShamUUID() == null || subcomments == null) {
            return -1;
        }
        CommentBean item;
        for (int k = 0; k < subcomments.size(); k++) {
            item = subcomments.get(k);
            if (commentBean.getShamUUID().equals(item.getShamUUID())) {
                return k;
            }
        }
        return -1;
    }

    private void addSubCommentToTop(@NonNull CommentData subComment) {
        if (subComment == null || subComment.getTopCommentData() == null || subComment.getTopCommentData().getCommentBean() == null) {
            return;
        }
        CommentBean comment = subComment.getTopCommentData().getCommentBean();
        if (comment != null) {
            // When ViewUtils.isListEmpty reports no replies, a one-element list replaces them and
            // sub_count becomes 1; otherwise the reply goes to the front and the count goes up by
            // one, a null count counting as 0 (4 becomes 5).
            if (ViewUtils.isListEmpty(comment.getSub_comment())) {
                List<CommentBean> subComments = new ArrayList<>();
                subComments.add(subComment.getCommentBean());
                comment.setSub_comment(subComments);
                comment.setSub_count(1L);
            } else {
                comment.getSub_comment().add(0, subComment.getCommentBean());
                long count = comment.getSub_count() == null ? 0 : comment.getSub_count();
                comment.setSub_count(count + 1);
            }
        }
    }

    private void refreshTopComment(CommentData subComment) {
        // After a reply is deleted, the top comment carried by the event supplies the bean for
        // every row with its id; a reply without a top comment is ignored.
        CommentData topComment = subComment.getTopCommentData();
        if (topComment == null) {
            return;
        }
        List<CommentData> currentList = dataList.getItems();
        CommentData item;
        int count = currentList.size();
        for (int i = 0; i < count; i++) {
            item = currentList.get(i);
            if (item.getDataId() == topComment.getDataId()) {
                item.setCommentBean(topComment.getCommentBean());
                view.onItemChanged(i);
            }
        }
    }

    private CommentData getRootComment(CommentData subComment) {
        CommentData comment = subComment;
        // Walks the top-comment links until a comment has none; a comment that is not a reply is
        // its own root.
        while (comment.getTopCommentData() != null) {
            comment = comment.getTopCommentData();
        }
        return comment;
    }

    private void removeSubComment(CommentData subComment) {
        CommentData rootComment = getRootComment(subComment);
        List<CommentBean> subcomments = rootComment.getCommentBean().getSub_comment();
        // The failed reply's placeholder is found in the root's replies by sham UUID; if found, it
        // is removed and sub_count drops by one, never below 0 (3 becomes 2, 0 stays 0).
        int index = indexOfShamBean(subComment.getCommentBean(), subcomments);
        if (index >= 0) {
            CommentBean bean = rootComment.getCommentBean();
            long count = bean.getSub_count() == null ? 0 : bean.getSub_count();
            if (count > 0) {
                bean.setSub_count(count - 1);
            }
            subcomments.remove(index);
        }
        List<CommentData> currentList = dataList.getItems();
        CommentData item;
        int c = currentList.size();
        // The root's rows are redrawn even when no placeholder was found.
        for (int i = 0; i < c; i++) {
            item = currentList.get(i);
            if (item.getDataId() == rootComment.getDataId()) {
                view.onItemChanged(i);
            }
        }
    }

    private void handleError(@NonNull ErrorData error) {
        // A server error is shown as a toast only when ErrorHandlerManager has not handled it
        // already; otherwise the exception's errorType is shown; with neither, nothing is shown.
        if (error.getErrorBean() != null) {
            if (!ErrorHandlerManager.getInstance().isHandledError(error.getErrorBean())) {
                view.showToast(error.getErrorBean().getError());
            }
        } else if (error.getException() != null) {
            view.showToast(error.getException().errorType);
        }
    }

    private void handleCommentError(ErrorData error, CommentData comment) {
        // A failed reply only loses its placeholder under the root comment; a failed top-level
        // comment goes to handleSubmitError.
        if (comment.isSubComment()) {
            removeSubComment(comment);
        } else {
            handleSubmitError(error, comment);
        }
    }

    private void handleSubmitError(ErrorData error, CommentData comment) {
        int shamIndex = indexOfShamComment(comment);
        if (shamIndex >= 0) {
            // A failure carrying an exception keeps the placeholder and marks it with submit state
            // 2. Otherwise the placeholder is removed and the first new comment marked again as
            // the section head, which the placeholder may have taken. Nothing happens when no
            // placeholder matches.
            if (error.getException() != null) {
                comment.getCommentBean().setSubmitState(2);
                view.onItemChanged(shamIndex);
            } else {
                // The placeholder is removed by the data id of the stored row, not the one carried
                // by the failed comment, and the view is told its position.
                dataList.removeById(dataList.getItem(shamIndex).getDataId());
                view.onItemRemoved(shamIndex);
                for (CommentData item : dataList.getItems()) {
                    if (item.isTopNewComment()) {
                        item.setFirst(true);
                        break;
                    }
                }
            }
        }
    }
}
