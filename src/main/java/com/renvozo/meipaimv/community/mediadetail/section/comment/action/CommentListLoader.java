/*
 * Loads the top-level comment list of one media item on a background task, serving the cached
 * first page ahead of the network result. loadComments queues a CommentListTask on TaskExecutor.
 * For the first page (sinceId 0) the task first replays whatever CommentListCache holds, then
 * calls CommentApi.showComment. It converts hot and ordinary comments into CommentData rows,
 * rewrites the cache with that first page and hands the rows to the callback. clearCache wipes the
 * same cache entry on a separate task, and the callback methods are marked @WorkerThread.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.action;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommentApi;
import com.renvozo.meipaimv.api.params2.ApiParams;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.CommentInfo;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class CommentListLoader {

    private final MediaData mediaData;

    public CommentListLoader(MediaData mediaData) {
        this.mediaData = mediaData;
    }

    /**
     * Queued on TaskExecutor like the loads, and keyed by the media's data id, the same key the
     * load task reads and writes.
     */
    public void clearCache() {
        TaskExecutor.execute(new NamedTask("clearCommentCache") {
            @Override
            public void run() {
                CommentListCache.clearComments(mediaData.getDataId());
            }
        });
    }

    /**
     * sinceId becomes the task's offset; 0 means the first page, which is the only case that reads
     * or writes the cache.
     */
    public void loadComments(long sinceId, @NonNull final CommentListCallback callback) {
        TaskExecutor.execute(new CommentListTask(mediaData.getDataId(), sinceId, callback));
    }

    public interface CommentListCallback {
        @WorkerThread
        void onFetchedComments(@NonNull final List<CommentData> comments);

        @WorkerThread
        void onCachedComments(@NonNull final List<CommentData> comments);

        @WorkerThread
        void onLoadError(@NonNull final ErrorData errorData);
    }

    private static class CommentListTask extends NamedTask {

        private final long mediaId;
        /**
         * Paging cursor taken from sinceId; set on ApiParams through setSize and compared to 0 to
         * detect the first page.
         */
        private final long offset;
        private final CommentListCallback callback;

        public CommentListTask(long mediaId, long offset, @NonNull final CommentListCallback callback) {
            super("LoadCommentListRunnable");
            this.mediaId = mediaId;
            this.offset = offset;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The cached list is delivered before the network call starts, so a first-page load
            // can produce onCachedComments followed by onFetchedComments. An empty or missing
            // cache produces no cached call.
            if (offset == 0) {
                final List<CommentData> commentDatas = CommentListCache.loadComments(mediaId);
                if (commentDatas != null && commentDatas.size() != 0) {
                    callback.onCachedComments(commentDatas);
                }
            }

            final ApiParams apiParams = new ApiParams(mediaId);
            apiParams.setSize(offset);

            final CommentApi commentApi = new CommentApi(AccessTokenKeeper.getOauthBean());
            commentApi.showComment(apiParams, new ApiRequest<CommentInfo>() {
                @Override
                public void onDataParsed(final int statusCode, final CommentInfo result) {
                    onCommentInfoLoaded(statusCode, result);
                }

                @SuppressWarnings("WeakerAccess")
                public void onCommentInfoLoaded(final int statusCode, final CommentInfo result) {
                    super.onDataParsed(statusCode, result);
                    // A null result produces no callback at all, neither fetched nor error.
                    if (result != null) {
                        final List<CommentData> commentDatas = new ArrayList<>();
                        final List<CommentBean> hotCommentBeans = result.getHot_comments();
                        final List<CommentBean> commentBeans = result.getComments();

                        // Hot comments come first in the combined list. Null entries and entries
                        // without an id are skipped, and the first kept hot comment is marked
                        // first; for example, a hot list of [null, A, B] marks A first and B not.
                        if (hotCommentBeans != null) {
                            boolean isFirst = true;
                            for (CommentBean commentBean : hotCommentBeans) {
                                if (commentBean == null || commentBean.getId() == null) {
                                    continue;
                                }
                                final CommentData commentData = CommentData.newTopCommentData(commentBean.getId(), commentBean, true);
                                commentData.setFirst(isFirst);
                                commentDatas.add(commentData);
                                isFirst = false;
                            }
                        }

                        if (commentBeans != null) {
                            boolean isFirst = true;
                            for (CommentBean commentBean : commentBeans) {
                                if (commentBean == null || commentBean.getId() == null) {
                                    continue;
                                }
                                final CommentData commentData = CommentData.newTopCommentData(commentBean.getId(), commentBean, false);
                                // Ordinary comments get their own first marker, but only on the
                                // first page; on later pages every row has first set to false, so
                                // appended pages carry no first marker.
                                if (offset == 0) {
                                    commentData.setFirst(isFirst);
                                } else {
                                    commentData.setFirst(false);
                                }
                                commentDatas.add(commentData);
                                isFirst = false;
                            }
                        }

                        // Only the first page is cached, and it replaces the previous cached list
                        // for this media, hot comments included.
                        if (offset == 0) {
                            CommentListCache.saveComments(mediaId, commentDatas);
                        }

                        // Called even when both lists are empty or absent, with an empty list.
                        callback.onFetchedComments(commentDatas);
                    }
                }

                @Override
                public void onErrorReceived(APIException e) {
                    super.onErrorReceived(e);
                    // Network and server failures both reach onLoadError, told apart by which
                    // ErrorData field is set.
                    callback.onLoadError(new ErrorData(null, e));
                }

                @Override
                public void onServerErrorReceived(ErrorBean errorBean) {
                    super.onServerErrorReceived(errorBean);
                    callback.onLoadError(new ErrorData(errorBean, null));
                }
            });
        }
    }
}
