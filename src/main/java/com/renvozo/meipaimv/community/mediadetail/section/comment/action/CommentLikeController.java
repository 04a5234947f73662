/*
 * Turns a tap on a comment's like control into an immediate local change plus one like-API
 * request, then undoes the local change if the request fails or is refused. dispatchLike reads the
 * comment's current liked and disliked flags and picks one of three strategies. The chosen
 * strategy's sendRequest changes the flags and like count through applyLikeState before calling
 * CommentApi. Each request carries a LikeRequestCallback holding that strategy, so on failure it
 * can call applyOptimistic, whose flags and count step reverse what sendRequest applied. Every
 * local change is posted as a MediaCommentUpdateEvent on the default EventBus, and the caller's
 * LikeCallback hears the final outcome.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.action;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
import com.renvozo.meipaimv.community.mediadetail.event.MediaCommentUpdateEvent;
import com.renvozo.meipaimv.event.PairHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * 封装评论点赞流程，负责解决喜欢->不喜欢->取消的请求.
 */
public class CommentLikeController {

    /**
     * The media the comments belong to; handed to each strategy and used in the events this
     * controller posts.
     */
    private final MediaData mediaData;

    public CommentLikeController(@NonNull final MediaData mediaData) {
        this.mediaData = mediaData;
    }

    /**
     * Sets both flags outright and moves like_count by exactly one, up when inc is true and down
     * otherwise. A null count is read as 0, so null with inc gives 1. The update event is posted
     * even when the comment has no bean, so listeners are notified either way.
     */
    private static void applyLikeState(@NonNull final MediaData mediaData, boolean liked, boolean disliked, boolean inc, @NonNull final CommentData commentData) {
        final CommentBean commentBean = commentData.getCommentBean();
        if (commentBean != null) {
            commentBean.setLiked(liked);
            commentBean.setDisliked(disliked);

            long likeCount = commentBean.getLike_count() == null ? 0 : commentBean.getLike_count();
            if (inc) {
                commentBean.setLike_count(likeCount + 1);
            } else {
                commentBean.setLike_count(likeCount - 1);
            }
        }
        EventBus.getDefault().post(new MediaCommentUpdateEvent(mediaData, commentData));
    }

    /**
     * Chooses the strategy from the state before the tap, not from newLikeState. A liked comment
     * always gets LikeStrategy and a disliked one gets DislikeStrategy, whatever newLikeState
     * says, while a neutral comment gets ToggleLikeStrategy, which is the only one that reads it.
     * If the comment has no bean, nothing is changed or sent, and the callback is never called.
     */
    public void dispatchLike(@NonNull final CommentData commentData, boolean newLikeState, @NonNull final LikeCallback callback) {
        final CommentBean commentBean = commentData.getCommentBean();
        if (commentBean != null) {
            // Null flags count as false, so a comment with both flags null takes the toggle
            // branch.
            final boolean liked = commentBean.getLiked() == null ? false : commentBean.getLiked();
            final boolean disliked = commentBean.getDisliked() == null ? false : commentBean.getDisliked();

            CommentLikeStrategy strategy;
            // Liked is checked before disliked, so a comment with both flags set is handled as
            // liked.
            if (liked) {
                strategy = new LikeStrategy(mediaData);
            } else if (disliked) {
                strategy = new DislikeStrategy(mediaData);
            } else {
                strategy = new ToggleLikeStrategy(mediaData);
            }
            strategy.sendRequest(commentData, newLikeState, callback);
        }
    }

    /**
     * sendRequest applies the local change and fires the request. applyOptimistic reverses that
     * change and, in this class, is only called from LikeRequestCallback when the request fails or
     * is refused.
     */
    private interface CommentLikeStrategy {
        void applyOptimistic(@NonNull final CommentData commentData, boolean like);

        void sendRequest(@NonNull final CommentData commentData, boolean newLikeState, @NonNull final LikeCallback callback);
    }

    /**
     * Handles a comment that is neither liked nor disliked. Example with like count 5:
     * newLikeState true sets liked and count 6, then calls createLike, and a refused request calls
     * applyOptimistic(true), which clears both flags and steps back to 5. newLikeState false sets
     * disliked and count 4, then calls createDislike, and the rollback returns the count to 5.
     */
    private static class ToggleLikeStrategy implements CommentLikeStrategy {

        private final MediaData mediaData;

        public ToggleLikeStrategy(@NonNull MediaData mediaData) {
            this.mediaData = mediaData;
        }

        @Override
        public void applyOptimistic(@NonNull CommentData commentData, boolean like) {
            // inc is !like because the forward step went up for a like and down for a dislike, so
            // the undo must go the other way.
            applyLikeState(mediaData, false, false, !like, commentData);
        }

        @Override
        public void sendRequest(@NonNull final CommentData data, boolean newLikeState, @NonNull final LikeCallback callback) {
            if (newLikeState) {
                applyLikeState(mediaData, true, false, true, data);
                final CommentApi commentApi = new CommentApi(AccessTokenKeeper.getOauthBean());
                // The flag passed here is what applyOptimistic later receives, and it selects
                // which undo runs.
                final LikeRequestCallback apiCallback = new LikeRequestCallback(this, true, mediaData, data, callback);
                commentApi.createLike(data.getDataId(), apiCallback);
            } else {
                applyLikeState(mediaData, false, true, false, data);
                final CommentApi commentApi = new CommentApi(AccessTokenKeeper.getOauthBean());
                final LikeRequestCallback apiCallback = new LikeRequestCallback(this, false, mediaData, data, callback);
                commentApi.createDislike(data.getDataId(), apiCallback);
            }
        }
    }

    /**
     * Handles an already liked comment. Any tap removes the like: it clears both flags and lowers
     * the count before destroyLike, and the rollback sets liked again and raises the count by one.
     */
    private static class LikeStrategy implements CommentLikeStrategy {

        private final MediaData mediaData;

        public LikeStrategy(@NonNull MediaData mediaData) {
            this.mediaData = mediaData;
        }

        @Override
        public void applyOptimistic(@NonNull CommentData commentData, boolean like) {
            applyLikeState(mediaData, true, false, true, commentData);
        }

        @Override
        public void sendRequest(@NonNull final CommentData data, boolean newLikeState, @NonNull final LikeCallback callback) {
            applyLikeState(mediaData, false, false, false, data);
            final CommentApi commentApi = new CommentApi(AccessTokenKeeper.getOauthBean());
            final LikeRequestCallback apiCallback = new LikeRequestCallback(this, newLikeState, mediaData, data, callback);
            commentApi.destroyLike(data.getDataId(), apiCallback);
        }
    }

    /**
     * Handles an already disliked comment. The tap clears both flags and raises the count by one
     * before destroyDislike, mirroring the one-step decrease the toggle strategy applies when
     * disliking. The rollback sets disliked again and lowers the count.
     */
    private static class DislikeStrategy implements CommentLikeStrategy {

        private final MediaData mediaData;

        public DislikeStrategy(@NonNull MediaData mediaData) {
            this.mediaData = mediaData;
        }

        @Override
        public void applyOptimistic(@NonNull CommentData commentData, boolean like) {
            applyLikeState(mediaData, false, true, false, commentData);
        }

        @Override
        public void sendRequest(@NonNull final CommentData data, boolean newLikeState, @NonNull final LikeCallback callback) {
            applyLikeState(mediaData, false, false, true, data);
            final CommentApi commentApi = new CommentApi(AccessTokenKeeper.getOauthBean());
            final LikeRequestCallback apiCallback = new LikeRequestCallback(this, newLikeState, mediaData, data, callback);
            commentApi.destroyDislike(data.getDataId(), apiCallback);
        }
    }

    /**
     * Routes the API outcome of one like request. The parse and receive hooks call
     * strategy.applyOptimistic to undo the local change, while onSuccess, onError and
     * onServerError notify the caller's LikeCallback. Each hook calls its ApiRequest super method
     * first.
     */
    private static class LikeRequestCallback extends ApiRequest<CommonBean> {

        private final CommentLikeStrategy strategy;
        /**
         * The state the forward request aimed at; forwarded to applyOptimistic so
         * ToggleLikeStrategy knows which direction to undo.
         */
        private final boolean like;
        private final MediaData mediaData;
        private final CommentData commentData;
        private final LikeCallback callback;

        public LikeRequestCallback(@NonNull final CommentLikeStrategy strategy,
                                   final boolean like,
                                   @NonNull final MediaData multi,
                                   @NonNull final CommentData data,
                                   @NonNull final LikeCallback callback) {
            this.mediaData = multi;
            this.commentData = data;
            this.callback = callback;
            this.strategy = strategy;
            this.like = like;
        }

        // Restores the previous local state when the server rejects the change.
        public void onLikeResult(final int statusCode, @Nullable final CommonBean result) {
            super.onDataParsed(statusCode, result);
            // Only a non-null body whose result is false triggers the undo; a null body keeps the
            // local change in place.
            if (result != null && !result.isResult()) {
                strategy.applyOptimistic(commentData, like);
            }
        }

        @Override
        public void onDataParsed(final int statusCode, final CommonBean result) {
            onLikeResult(statusCode, result);
        }

        @Override
        public void onErrorReceived(APIException e) {
            super.onErrorReceived(e);
            // Any transport failure undoes the local change.
            strategy.applyOptimistic(commentData, like);
        }

        @Override
        public void onSuccess(final int statusCode, final CommonBean result) {
            super.onSuccess(statusCode, result);
            callback.onLikeSuccess(commentData);
        }

        @Override
        public void onError(APIException e) {
            super.onError(e);
            // Exactly one ErrorData field is filled: the exception here, or the server ErrorBean
            // in onServerError.
            callback.onLikeError(commentData, new ErrorData(null, e));
        }

        @Override
        public void onServerError(ErrorBean errorBean) {
            super.onServerError(errorBean);
            callback.onLikeError(commentData, new ErrorData(errorBean, null));
        }

        @Override
        public void onServerErrorReceived(@NonNull final ErrorBean errorBean) {
            super.onServerErrorReceived(errorBean);
            // Code-specific side effects run before the undo, which happens for every code, listed
            // or not. For 20308 and 20317 the media's comment count is lowered and a
            // MediaCommentEvent is posted for this comment. For 20401 a PairHolder of the media id
            // and the server message is posted.
            switch (errorBean.getError_code()) {
                case 20308:
                case 20317:
                    CommentCountUpdater.decreaseCommentCount(mediaData, commentData);
                    EventBus.getDefault().post(new MediaCommentEvent(mediaData, commentData));
                    break;
                case 20401:
                    EventBus.getDefault().post(new PairHolder(mediaData.getDataId(), errorBean.getError()));
                    break;
            }

            strategy.applyOptimistic(commentData, like);
        }
    }

    /**
     * Reports only the final outcome; the flag and count changes are handled separately by the
     * strategies.
     */
    public interface LikeCallback {

        @MainThread
        void onLikeSuccess(final CommentData commentData);

        @MainThread
        void onLikeError(final CommentData commentData, final ErrorData errorData);
    }
}
