/*
 * Backs a list that shows one root comment followed by its sub-comments for a media item. load
 * fetches the first page through SubCommentLoader, and loadMore fetches later pages using the last
 * row's id as a cursor. Both post their results to the main thread before touching the list or the
 * view. EventBus events, received between register and unregister, keep the rows in step with
 * comments being posted, failing, deleted or liked elsewhere. A DetailStateStore marks the root id
 * while a request runs, and loadFinished and hasMore decide whether loadMore requests another
 * page.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.presenter;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.collection.DataPool;
import com.renvozo.meipaimv.community.mediadetail.collection.DetailStateStore;
import com.renvozo.meipaimv.community.mediadetail.event.MediaCommentEvent;
import com.renvozo.meipaimv.community.mediadetail.event.MediaCommentUpdateEvent;
import com.renvozo.meipaimv.community.mediadetail.event.MediaResult;
import com.renvozo.meipaimv.community.mediadetail.section.comment.CommentContract;
import com.renvozo.meipaimv.community.mediadetail.section.comment.action.SubCommentLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentListPresenter implements CommentContract.CommentDataSource {

    private final MediaData mediaData;
    private final CommentContract.CommentViewCallback view;
    /**
     * Holds the displayed rows. After load, index 0 is the root comment, so every position
     * reported to the view counts the root row.
     */
    private final DataPool<CommentData> commentList;
    private final DetailStateStore requestRecorder;
    private final SubCommentLoader loader;
    private final Handler mainHandler;
    /**
     * loadFinished is set once a page comes back empty, and hasMore is set from the first page's
     * size. Both are reset by every load.
     */
    private boolean loadFinished = false;
    private boolean hasMore = false;
    /**
     * The root whose sub-comments are shown. It is null before the first load and after reset,
     * which makes refresh, loadMore and every event handler do nothing.
     */
    private CommentData rootComment;
    /**
     * The comment to scroll to after the first page. reset does not clear it, but load overwrites
     * it.
     */
    private CommentData targetComment;


    private CommentListPresenter(@NonNull MediaData mediaData, @NonNull CommentContract.CommentViewCallback view) {
        this.mediaData = mediaData;
        this.view = view;
        commentList = new DataPool<>();
        requestRecorder = new DetailStateStore();
        loader = new SubCommentLoader(mediaData);
        // Loader results are posted through this handler so list and view changes run on the main
        // thread. unregister removes any results still queued.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static CommentContract.CommentDataSource create(@NonNull MediaData mediaData, @NonNull CommentContract.CommentViewCallback view) {
        return new CommentListPresenter(mediaData, view);
    }

    /**
     * Applies a newly posted sub-comment only if it descends from the current root and rows are
     * loaded. rootComment's bean is refreshed from the event's topmost comment. A local
     * placeholder is then inserted at index 1, right under the root, so newer placeholders sit
     * above older ones. A server copy that carries a placeholder UUID replaces the first row with
     * the same UUID. A server copy without a UUID, or whose placeholder is no longer listed, is
     * not added.
     */
    private void insertSubComment(@NonNull CommentData data) {
        if (rootComment != null
                && data.isSubComment()
                && data.getTopCommentData() != null
                && belongsToCurrentTop(data)) {
            if (!commentList.isEmpty()) {
                //评论属于当前最顶层根评论
                CommentData root = getTopComment(data);
                rootComment.setCommentBean(root.getCommentBean());
                if (data.getCommentBean().isSham()) {
                    //本地临时评论，插入到根评论之后
                    commentList.addItemAt(1, data);
                    view.onItemInserted(1);
                } else if (data.getCommentBean().getShamUUID() != null) {
                    //替换对应的本地临时评论
                    List<CommentData> commentDataList = commentList.getItems();
                    for (int i = 0; i < commentDataList.size(); i++) {
                        if (data.getCommentBean().getShamUUID().equals(commentDataList.get(i).getCommentBean().getShamUUID())) {
                            commentList.setItem(i, data);
                            view.onItemChanged(i);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefers the server error text and falls back to the exception's errorType. With neither,
     * nothing is reported.
     */
    private void showError(@NonNull ErrorData errorData) {
        if (errorData.getErrorBean() != null) {
            view.onError(errorData.getErrorBean().getError());
        } else if (errorData.getException() != null) {
            view.onError(errorData.getException().errorType);
        }
    }

    /**
     * 标记发送失败的评论，服务器返回错误时移除该评论
     */
    private void markSendFailed(ErrorData errorData, final CommentData data) {
        // Only placeholders under the current root are touched. They are matched by placeholder
        // UUID, so an event without one changes nothing.
        if (rootComment != null
                && data.isSubComment()
                && data.getTopCommentData() != null
                && belongsToCurrentTop(data)) {
            if (!commentList.isEmpty()) {
                //评论属于当前最顶层根评论,uuid 不为null，才会存在。
                if (data.getCommentBean().getShamUUID() != null) {
                    List<CommentData> commentDataList = commentList.getItems();
                    int position = -1;
                    for (int i = 0; i < commentDataList.size(); i++) {
                        if (data.getCommentBean().getShamUUID().equals(commentDataList.get(i).getCommentBean().getShamUUID())) {
                            position = i;
                            break;
                        }
                    }
                    if (position >= 0) {
                        if (errorData.getErrorBean() == null) {
                            //请求异常，标记为发送失败
                            commentDataList.get(position).getCommentBean().setSubmitState(2);
                            view.onItemChanged(position);
                        } else {
                            //服务器错误问题
                            commentDataList.remove(position);
                            view.onItemRemoved(position);
                        }
                    }
                }
            }
        }
    }

    /**
     * removeById returns -1 when no row has that id, and in that case the view is not notified.
     */
    private void removeComment(@NonNull CommentData data) {
        int position = commentList.removeById(data.getDataId());
        if (position != -1) {
            view.onItemRemoved(position);
        }
    }

    /**
     * Follows the top-comment chain to its end and compares that comment's id with the current
     * root. For example, a reply whose top comment is C, where C has no top comment, belongs when
     * C's id equals rootComment's id. The root itself also matches.
     */
    private boolean belongsToCurrentTop(CommentData data) {
        boolean result = false;
        if (rootComment != null) {
            CommentData dataTemp = data;
            while (dataTemp.getTopCommentData() != null) {
                dataTemp = dataTemp.getTopCommentData();
            }
            if (rootComment.getDataId() == dataTemp.getDataId()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Walks the same chain as belongsToCurrentTop and returns the last comment reached. A comment
     * with no top comment returns itself.
     */
    private CommentData getTopComment(CommentData data) {
        CommentData comment = data;
        while (comment.getTopCommentData() != null) {
            comment = comment.getTopCommentData();
        }
        return comment;
    }

    /**
     * Used when the root itself is deleted. Every row is cleared, but rootComment stays set.
     */
    private void resetList() {
        commentList.clear();
        view.onDataRefreshed();
    }

    @Override
    public CommentData getCommentAt(int position) {
        return commentList.getItem(position);
    }

    @Override
    public CommentData findCommentById(long commentId) {
        return commentList.getItemById(commentId);
    }

    @Override
    public void refresh() {
        // Re-runs load with the stored root and target. It does nothing before the first load or
        // after reset.
        if (rootComment != null) {
            load(rootComment, targetComment);
        }
    }

    @Override
    public void load(@NonNull final CommentData rootData,
                           @Nullable final CommentData targetData) {
        // Root and target are replaced before the request, so callbacks from an older root see it
        // is no longer current and skip their list changes.
        targetComment = targetData;
        rootComment = rootData;
        // Marks the root busy, which blocks loadMore until a callback clears it.
        requestRecorder.enableItem(rootData.getDataId());
        view.onLoadingStarted();
        loadFinished = false;
        hasMore = false;
        loader.loadSubComments(rootData, 0, new SubCommentLoader.SubCommentCallback() {
            @Override
            public void onSubCommentsLoaded(@NonNull final CommentData parentData, @NonNull final List<CommentData> dataList) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fewer than 20 rows is taken as the last page: 20 rows gives hasMore
                        // true, 7 gives false. This flag and onLoadingChanged are applied even
                        // when the response belongs to a root no longer shown.
                        if (dataList.size() < 20) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        view.onLoadingChanged(hasMore);
                        requestRecorder.disableItem(parentData.getDataId());
                        if (belongsToCurrentTop(parentData)) {
                            // The first page replaces every row. The root goes first, so it is the
                            // header row at index 0.
                            commentList.clear();
                            commentList.addItem(parentData);
                            commentList.addItems(dataList);
                            int scrollPosition = 0;
                            // Scrolls to the target's row if it is in this page, otherwise to 0,
                            // the root row. For example, root followed by ids 11, 12, 13 with
                            // target id 12 gives position 2.
                            if (targetComment != null) {
                                int targetPosition = commentList.indexOfId(targetComment.getDataId());
                                scrollPosition = targetPosition != -1 ? targetPosition : 0;
                            }
                            view.onDataLoaded(scrollPosition);
                            // An empty first page ends paging at once.
                            if (dataList.isEmpty()) {
                                loadFinished = true;
                                view.onNoMore();
                            }
                        }
                    }
                });
            }

            @Override
            public void onSubCommentsError(@NonNull final ErrorData errorData) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the busy flag for the root this request was made for. The error
                        // message is shown even if that root is no longer current; only
                        // onLoadFailed is skipped.
                        requestRecorder.disableItem(rootData.getDataId());
                        if (belongsToCurrentTop(rootData)) {
                            view.onLoadFailed();
                        }
                        showError(errorData);
                    }
                });
            }
        });
    }

    @Override
    public void reset() {
        // targetComment and the paging flags are left as they are; the next load resets them.
        rootComment = null;
        commentList.clear();
        view.onDataSetChanged();
    }


    @Override
    public void loadMore() {
        // A page is requested only when a root is set, the last result reported more, no empty
        // page has been seen, and no request is running for this root.
        if (rootComment != null
                && hasMore
                && !loadFinished
                && !requestRecorder.isItemEnabled(rootComment.getDataId())) {
            requestRecorder.enableItem(rootComment.getDataId());
            // The cursor is the id of the last row. With rows root, 501, 498 it is 498, and with
            // only the root row it is the root's own id. It is 0 only if the list is empty or the
            // last row is null.
            long maxId = 0;
            if (commentList.size() > 0) {
                CommentData data = commentList.getItem(commentList.size() - 1);
                maxId = data == null ? 0 : data.getDataId();
            }
            view.onLoadingChanged(true);
            // Captured so the error callback refers to the root this page was requested for, even
            // if load or reset changes rootComment meanwhile.
            final CommentData requestRoot = rootComment;
            loader.loadSubComments(rootComment, maxId, new SubCommentLoader.SubCommentCallback() {
                @Override
                public void onSubCommentsLoaded(@NonNull final CommentData parentData, @NonNull final List<CommentData> list) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestRecorder.disableItem(parentData.getDataId());
                            if (belongsToCurrentTop(parentData)) {
                                // New rows are appended after the current last row, and the view
                                // gets the start position and count. An empty page inserts zero
                                // rows and ends paging.
                                int startPosition = commentList.size();
                                commentList.addItems(list);
                                view.onRangeInserted(startPosition, list.size());
                                if (list.size() == 0) {
                                    loadFinished = true;
                                    view.onNoMore();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onSubCommentsError(@NonNull final ErrorData errorData) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // This uses the root the request was made for, not the current
                            // rootComment when the post runs.
                            requestRecorder.disableItem(requestRoot.getDataId());
                            if (belongsToCurrentTop(requestRoot)) {
                                view.onFooterError();
                            }
                            showError(errorData);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void register() {
        // Event handlers below receive events only between register and unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        // Queued loader results are dropped first, so none reach the view after unregistering.
        mainHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public CommentData getRootComment() {
        return rootComment;
    }

    @Override
    public CommentData getTargetComment() {
        return targetComment;
    }

    @Override
    public MediaData getMediaData() {
        return mediaData;
    }

    @Override
    public int getCommentCount() {
        // Includes the root row.
        return commentList.size();
    }

    /**
     * Events for another media id, or arriving with no root loaded, are ignored. ThreadMode.MAIN
     * runs these handlers on the main thread, like the posted loader results.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentAdd(MediaResult result) {
        if (mediaData.getDataId() == result.media.getDataId()
                && rootComment != null) {
            if (result.event instanceof MediaResult.CommentResult) {
                CommentData data = ((MediaResult.CommentResult) result.event).comment;
                insertSubComment(data);
            } else if (result.event instanceof MediaResult.CommentErrorResult) {
                MediaResult.CommentErrorResult errorResult = (MediaResult.CommentErrorResult) result.event;
                markSendFailed(errorResult.error, errorResult.comment);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentDelete(MediaCommentEvent event) {
        if (mediaData.getDataId() == event.media.getDataId() && rootComment != null) {
            // Deleting the root clears every row. Otherwise, only a direct reply whose top comment
            // is the root is removed, after rootComment's bean is updated from the event.
            if (event.comment.getDataId() == rootComment.getDataId()) {
                resetList();
            } else if (event.comment.isSubComment() && event.comment.getTopCommentData() != null) {
                //对应根评论的子评论
                if (event.comment.getTopCommentData().getDataId() == rootComment.getDataId()) {
                    //更新根评论的commentBean
                    rootComment.setCommentBean(event.comment.getTopCommentData().getCommentBean());
                    removeComment(event.comment);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventEventCommentLike(MediaCommentUpdateEvent event) {
        if (mediaData.getDataId() == event.media.getDataId() && rootComment != null) {
            CommentData data = event.comment;
            // The root row is at index 0, so only a redraw of that row is requested. For a direct
            // reply, each row with the same id takes the event's bean and is redrawn.
            if (rootComment.getDataId() == data.getDataId()) {
                view.onItemChanged(0);
            } else if (data.isSubComment() && data.getTopCommentData() != null) {
                //对应根评论的子评论
                if (data.getTopCommentData().getDataId() == rootComment.getDataId()) {
                    List<CommentData> list = commentList.getItems();
                    for (int i = 0; i < list.size(); i++) {
                        CommentData oldData = commentList.getItem(i);
                        if (oldData.getDataId() == data.getDataId()) {
                            oldData.setCommentBean(data.getCommentBean());
                            view.onItemChanged(i);
                        }
                    }
                }
            }
        }
    }
}
