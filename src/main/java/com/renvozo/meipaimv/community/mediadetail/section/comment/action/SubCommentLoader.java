/*
 * Fetches the replies under one comment and turns them into sub-comment rows linked to that
 * parent. loadSubComments calls CommentApi.getSubComments with the parent's id and minId, and
 * SubCommentRequestCallback maps the response. Parsed data goes to onSubCommentsLoaded and
 * failures go to onSubCommentsError, while the onError and onServerError hooks additionally show a
 * toast. Certain server error codes also post a MediaCommentEvent for the parent.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.action;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommentApi;
import com.renvozo.meipaimv.api.error.ErrorHandlerManager;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.CommentInfo;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.event.MediaCommentEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubCommentLoader {

    private final MediaData mediaData;

    public SubCommentLoader(@NonNull final MediaData mediaData) {
        this.mediaData = mediaData;
    }

    /**
     * minId is passed unchanged to getSubComments, and no cache is consulted, unlike the top-level
     * list.
     */
    public void loadSubComments(@NonNull final CommentData commentData, long minId, @NonNull final SubCommentCallback callback) {
        final CommentApi commentApi = new CommentApi(AccessTokenKeeper.getOauthBean());
        commentApi.getSubComments(commentData.getDataId(), minId, new SubCommentRequestCallback(mediaData, commentData, callback));
    }

    public interface SubCommentCallback {
        @WorkerThread
        void onSubCommentsLoaded(@NonNull final CommentData parentCommentData, @NonNull final List<CommentData> commentDatas);

        @WorkerThread
        void onSubCommentsError(@NonNull final ErrorData errorData);
    }

    private static class SubCommentRequestCallback extends ApiRequest<CommentInfo> {

        private final CommentData commentData;
        private final SubCommentCallback callback;
        private final MediaData mediaData;

        public SubCommentRequestCallback(@NonNull final MediaData mediaData, @NonNull final CommentData commentData, @NonNull final SubCommentCallback callback) {
            this.commentData = commentData;
            this.callback = callback;
            this.mediaData = mediaData;
        }

        @Override
        public void onDataParsed(final int statusCode, final CommentInfo result) {
            onSubCommentsResponse(statusCode, result);
        }

        @SuppressWarnings("WeakerAccess")
        public void onSubCommentsResponse(final int statusCode, final CommentInfo result) {
            // A null result or a null comment list still reports success with an empty list, so
            // parsed data always ends in onSubCommentsLoaded.
            final CommentBean parentCommentBean = commentData.getCommentBean();
            if (result == null || result.getComments() == null) {
                callback.onSubCommentsLoaded(commentData, Collections.emptyList());
                return;
            }

            final List<CommentBean> commentBeans = result.getComments();
            final List<CommentData> commentDatas = new ArrayList<>();

            // When the parent has no bean, the replies are dropped and an empty list is reported;
            // replies without an id are skipped.
            if (parentCommentBean != null) {
                for (CommentBean commentBean : commentBeans) {
                    if (commentBean.getId() == null) {
                        continue;
                    }
                    commentDatas.add(CommentData.newSubCommentData(commentBean.getId(), commentBean, commentData));
                }
            }

            callback.onSubCommentsLoaded(commentData, commentDatas);
        }

        @Override
        public void onError(APIException e) {
            super.onError(e);
            // Shows the exception's errorType as a toast only when it is non-empty; the callback
            // is told separately from onErrorReceived.
            if (!TextUtils.isEmpty(e.errorType)) {
                ToastUtils.showToast(e.errorType);
            }
        }

        @Override
        public void onServerError(ErrorBean errorBean) {
            super.onServerError(errorBean);
            // Skips the toast for errors that ErrorHandlerManager reports as handled, or whose
            // message is empty.
            if (!ErrorHandlerManager.getInstance().isHandledError(errorBean)
                    && !TextUtils.isEmpty(errorBean.getError())) {
                ToastUtils.showToast(errorBean.getError());
            }
        }

        @Override
        public void onErrorReceived(APIException e) {
            super.onErrorReceived(e);
            callback.onSubCommentsError(new ErrorData(null, e));
        }

        @Override
        public void onServerErrorReceived(@NonNull final ErrorBean errorBean) {
            super.onServerErrorReceived(errorBean);
            // Codes 20308, 20317 and 20401 post a MediaCommentEvent for the parent comment before
            // the error goes to the callback; other codes only reach the callback. Unlike the like
            // flow, no comment count is changed here.
            switch (errorBean.getError_code()) {
                case 20308:
                case 20317:
                case 20401:
                    EventBus.getDefault().post(new MediaCommentEvent(mediaData, commentData));
                    break;
            }
            callback.onSubCommentsError(new ErrorData(errorBean, null));
        }
    }
}
