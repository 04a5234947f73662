/*
 * Deletes a comment on the server, then updates local state and the caller. deleteComment sends
 * destroyComment with the comment id and a DeleteCallback that holds the comment, the media and
 * the caller's listener. When the result is parsed, the callback removes a deleted reply from its
 * parent's sub_comment list and lowers sub_count. It then lowers the media count through
 * CommentCountUpdater and posts a MediaCommentEvent for the deleted comment. The listener hears of
 * success, or gets an ErrorData for a client or server failure.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.action;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommentApi;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.CommonBean;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.event.MediaCommentEvent;
import com.renvozo.meipaimv.community.mediadetail.helper.ViewUtils;
import com.renvozo.meipaimv.event.PairHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *  负责评论内容的删除
 */
public class CommentDeleter {

    /**
     * Media shared with every callback made here; its bean's count is lowered after each delete.
     */
    private final MediaData mediaData;

    public CommentDeleter(@NonNull MediaData mediaData) {
        this.mediaData = mediaData;
    }

    /**
     * 删除评论（包括二级评论）
     *
     * @param commentData 被删除评论
     * @param listener    删除结果回调
     */
    public void deleteComment(@NonNull CommentData commentData, @NonNull final DeleteListener listener) {
        // Fetches the OAuth bean at call time; the outcome reaches the caller only through
        // DeleteCallback.
        new CommentApi(AccessTokenKeeper.getOauthBean()).destroyComment(commentData.getDataId(),
                new DeleteCallback(commentData, mediaData, listener));
    }

    /**
     * Both callbacks are annotated to run on the main thread.
     */
    public interface DeleteListener {
        /**
         * 评论删除成功
         */
        @MainThread
        void onDeleteSuccess();

        /**
         * 评论删除失败
         */
        @MainThread
        void onDeleteError(@NonNull ErrorData errorData);
    }

    /**
     * Routes ApiRequest hooks to the delete handling: onDataParsed goes to onDeleteParsed and
     * onSuccess goes to onDeleteSuccess, and each of these still calls the matching super method
     * first.
     */
    private static class DeleteCallback extends ApiRequest<CommonBean> {

        private final CommentData commentData;
        private final DeleteListener listener;
        private final MediaData mediaData;

        public DeleteCallback(@NonNull CommentData commentData, @NonNull MediaData mediaData,
                              @NonNull DeleteListener listener) {
            this.commentData = commentData;
            this.listener = listener;
            this.mediaData = mediaData;
        }

        public void onDeleteParsed(int requestCode, CommonBean result) {
            super.onDataParsed(requestCode, result);
            // 从主评论中删除二级评论
            if (commentData.isSubComment()
                    && commentData.getTopCommentData() != null
                    && commentData.getTopCommentData().getCommentBean()!=null) {
                CommentBean parentComment = commentData.getTopCommentData().getCommentBean();
                List<CommentBean> subCommentBeans = parentComment.getSub_comment();
                if (!ViewUtils.isListEmpty(subCommentBeans)) {
                    int targetSub = -1;
                    // Looks for the deleted reply by id among the parent's replies; beans with a
                    // null id are skipped, and the last match wins.
                    for (int i = 0; i < subCommentBeans.size(); i++) {
                        CommentBean commentBean = subCommentBeans.get(i);
                        if (commentBean.getId() != null
                                && commentBean.getId() == commentData.getDataId()) {
                            targetSub = i;
                        }
                    }
                    // If the reply is not in the parent's list, neither the list nor sub_count
                    // changes, but the media count is still lowered below.
                    if (targetSub != -1) {
                        subCommentBeans.remove(targetSub);
                        // A null sub_count is read as 0; e.g. a sub_count of 4 becomes 3.
                        parentComment.setSub_count((parentComment.getSub_count() == null ? 0 : parentComment.getSub_count()) - 1);
                    }
                }
            }

            //更新评论数
            CommentCountUpdater.decreaseCommentCount(mediaData, commentData);
            //删除后通知评论列表移除对应评论
            EventBus.getDefault().post(new MediaCommentEvent(mediaData, commentData));
        }

        @Override
        public void onSuccess(int requestCode, CommonBean result) {
            onDeleteSuccess(requestCode, result);
        }

        @Override
        public void onError(APIException e) {
            super.onError(e);
            // Client or network failures reach the listener with only the exception set.
            listener.onDeleteError(new ErrorData(null, e));
        }

        @Override
        public void onServerError(ErrorBean errorBean) {
            super.onServerError(errorBean);
            // Server failures reach the listener with the ErrorBean and no exception.
            listener.onDeleteError(new ErrorData(errorBean, null));
        }

        public void onDeleteSuccess(int requestCode, CommonBean result) {
            super.onSuccess(requestCode, result);
            listener.onDeleteSuccess();
        }

        @Override
        public void onDataParsed(int requestCode, CommonBean result) {
            onDeleteParsed(requestCode, result);
        }

        @Override
        public void onServerErrorReceived(ErrorBean errorBean) {
            super.onServerErrorReceived(errorBean);
            // Only the listed codes change shared state here; any other code leaves the media
            // untouched. Codes 20308 and 20317 lower the count and post the removal event, as a
            // parsed success does.
            switch (errorBean.getError_code()) {
                case 20401:
                    // 通知媒体ID对应的事件
                    EventBus.getDefault().post(new PairHolder(mediaData.getDataId(), errorBean.getError()));
                    break;
                case 20308:
                case 20317:
                    // 更新媒体评论数
                    CommentCountUpdater.decreaseCommentCount(mediaData, commentData);
                    EventBus.getDefault().post(new MediaCommentEvent(mediaData, commentData));
                    break;
            }
        }
    }
}
