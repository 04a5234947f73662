/*
 * Posts replies and danmu to the server and shows each one in the list before the server answers.
 * submitSubComment and submitDanmu build a sham CommentBean with id -1, a random shamUUID and
 * submit state 1. They post it as a MediaResult, then call CommentApi with a SubmitCallback.
 * resubmitComment and submitComment send an existing failed entry again after setting its state
 * back to 1. On a parsed success, the callback moves the sham's UUID, danmu timing and reply id
 * onto the server's bean, raises the media count and posts the real comment. On failure it posts a
 * CommentErrorResult for the same entry; some server codes also change the media's count, privacy
 * config or user flags.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.action;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommentApi;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.MediaPrivacyConfigBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.event.MediaCommentEvent;
import com.renvozo.meipaimv.community.mediadetail.event.MediaResult;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.event.PairHolder;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 *  负责评论内容的发布与重试
 */
public class CommentSubmitter {

    /**
     * Its id goes into every request, and its bean receives count and privacy updates.
     */
    private final MediaData mediaData;
    /**
     * Only statistics.commentFrom is read from it, and it is sent as the source value in every
     * request.
     */
    private final LaunchParams launchParams;

    public CommentSubmitter(@NonNull MediaData mediaData,
                            @NonNull LaunchParams launchParams) {
        this.mediaData = mediaData;
        this.launchParams = launchParams;
    }

    /**
     * 构建一条假数据
     */
    private CommentBean buildShamComment(long mediaId, long parentId, long replyId, String replyUserName,
                                         String text, float danmuTiming, Long mediaTotalTime) {
        CommentBean commentBean = new CommentBean();
        // Id -1 marks an entry the server has not assigned; on success the real entry is built
        // with result.getId() instead.
        commentBean.setId(-1L);
        commentBean.setMedia_id(mediaId);
        commentBean.setUser(AccessTokenKeeper.getCurrentUser());
        commentBean.setContent(text);
        commentBean.setCreated_at(System.currentTimeMillis());
        commentBean.setDanmuTiming(danmuTiming);
        // The reply user name is kept only when the target is not the parent itself, i.e. when
        // replying to a reply.
        if (parentId != replyId) {
            commentBean.setReplyUserName(replyUserName);
        }
        commentBean.setReplyCommentId(Long.valueOf(replyId));
        commentBean.setParentId(Long.valueOf(parentId));

        // 假数据列表中的唯一标识
        String uuid = UUID.randomUUID().toString();
        // The UUID is copied onto the server's comment in fillShamFields, so the sham and the
        // comment that replaces it share it.
        commentBean.setSham(true);
        commentBean.setShamUUID(uuid);
        commentBean.setMediaTotalTime(mediaTotalTime);

        return commentBean;
    }

    /**
     * 重试发布此条评论
     *
     * @param failedComment 发布失败的评论
     */
    public void resubmitComment(final CommentData failedComment) {
        // 更改状态为提交中
        failedComment.getCommentBean().setSubmitState(1);

        // 发送请求
        new CommentApi(AccessTokenKeeper.getOauthBean())
                .createReply(failedComment.getCommentBean().getContent(), mediaData.getDataId(),
                        failedComment.getCommentBean().getReplyCommentId(),
                        failedComment.getCommentBean().getParentId(), launchParams.statistics.commentFrom,
                        new SubmitCallback(failedComment, mediaData));
    }

    /**
     * 重试发布带时间点的评论
     *
     * @param failedComment 发布失败的评论
     */
    public void submitComment(CommentData failedComment) {
        // 更改状态为提交中
        failedComment.getCommentBean().setSubmitState(1);
        // 发送请求
        new CommentApi(AccessTokenKeeper.getOauthBean()).createTimedComment(failedComment.getCommentBean().getContent(), failedComment.getCommentBean().getMediaTotalTime(),
                        failedComment.getCommentBean().getDanmuTiming(), mediaData.getDataId(), -1L,
                        launchParams.statistics.commentFrom,
                        new SubmitCallback(failedComment, mediaData));
    }

    /**
     * 发布二级评论
     *
     * @param text     评论文字内容
     * @param replyToComment     所回复到的主评论/二级评论
     */
    public void submitSubComment(@NonNull String text, @NonNull CommentData replyToComment) {

        // 获取要展示的二级评论的上级主评论ID
        long parentId;
        // The parent id is the top comment the reply is shown under. A reply to a reply uses that
        // reply's top comment and a reply to a top comment uses that comment's own id. It is -1
        // when the top comment is missing or the target's kind is unknown.
        if (replyToComment.isSubComment()) {
            CommentData parentCommentData = replyToComment.getTopCommentData();
            if (parentCommentData != null) {
                parentId = parentCommentData.getDataId();
            } else {
                parentId = -1L;
            }
        } else if (replyToComment.isUnKnownComment()) {
            parentId = -1L;
        } else {
            parentId = replyToComment.getDataId();
        }

        // 当前评论所回复到的评论（可以是一级评论也可以是二级评论）
        CommentBean replyToCommentData = replyToComment.getCommentBean();

        // The reply user name comes from the target's own bean; danmu timing is -1 and total time
        // null for a reply.
        final CommentBean shamComment = buildShamComment(mediaData.getDataId(),
                parentId,
                replyToComment.getDataId(),
                replyToCommentData.getReplyUserName(),
                text,
                -1,
                null);

        // State 1 is set before the MediaResult is posted, so the entry reaches the list already
        // marked as submitting.
        shamComment.setSubmitState(1);

        // 构造子评论数据
        final CommentData shamSubCommentData = CommentData.newSubCommentData(-1L,
                shamComment,
                replyToComment);

        // 通知评论列表更新假数据评论
        EventBus.getDefault().post(new MediaResult(mediaData, new MediaResult.CommentResult(shamSubCommentData)));
        // 请求接口，发布评论
        new CommentApi(AccessTokenKeeper.getOauthBean()).createReply(text, mediaData.getDataId(), replyToComment.getDataId(),
                parentId, launchParams.statistics.commentFrom, new SubmitCallback(shamSubCommentData, mediaData));
    }

    /**
     * 提交评论给服务器
     *
     * @param text      输入框内容
     * @param shamMedia 弹幕时间点（毫秒）
     */
    public void submitDanmu(@NonNull String text, long mediaTotalTime, int shamMedia) {
        // Converts milliseconds to seconds, e.g. 12500 gives 12.5f; the same value goes into the
        // sham bean and into the request.
        float danmuTiming = shamMedia / 1000f;
        CommentBean comment = buildShamComment(mediaData.getDataId(),
                -1L,
                -1L,
                null,
                text,
                danmuTiming,
                mediaTotalTime);
        comment.setSham(true);

        // A danmu is shown as a top-level entry with id -1; the success path builds its real entry
        // the same way.
        CommentData commentData = CommentData.newTopCommentData(-1L, comment, false);
        //更新弹幕默认状态
        comment.setSubmitState(1);

        // 通知评论列表更新假数据评论
        EventBus.getDefault().post(new MediaResult(mediaData, new MediaResult.CommentResult(commentData)));

        // Sends the timed comment with parent id -1, so it is not tied to another comment.
        new CommentApi(AccessTokenKeeper.getOauthBean()).createTimedComment(text,
                                                                            mediaTotalTime,
                                                                            danmuTiming,
                                                                            mediaData.getDataId(),
                                                                            -1L,
                                                                            launchParams.statistics.commentFrom,
                                                                            new SubmitCallback(commentData, mediaData));
    }


    /**
     * Shared by every submit path. onDataParsed leads to onCommentSuccess and onSuccess leads to
     * onSuccessTip, and each calls the matching super method first.
     */
    private static class SubmitCallback extends ApiRequest<CommentBean> {

        /**
         * 需要发布的评论
         */
        private final CommentData commentData;
        /**
         * Its bean receives count and privacy changes, and its id fills a missing media_id.
         */
        private final MediaData mediaData;

        public SubmitCallback(@NonNull CommentData commentData,
                              @NonNull MediaData mediaData) {
            this.commentData = commentData;
            this.mediaData = mediaData;
        }

        /**
         * 恢复部分被服务端覆盖掉的字段
         *
         * @param newComment 发布成功后服务端返回的新评论
         */
        private void fillShamFields(CommentBean newComment) {
            //更新评论成功后，需要使用服务端返回的用户属性更新
            UserBean user = newComment.getUser();
            UserBean currentUser = LocalDataManager.getInstance().getCurrentUser();
            // Only the level is taken from the server's user, and only when both users are
            // present.
            if (user != null && currentUser != null) {
                currentUser.setLevel(user.getLevel());
            }
            // The comment shows the local current user, which is null when LocalDataManager has
            // none.
            newComment.setUser(currentUser);//评论成功之后，更新当前用户信息

            //媒体ID的填充
            if (newComment.getMedia_id() == null) {
                // When the server result lacks media_id, the submitting media's id fills it.
                newComment.setMedia_id(mediaData.getDataId());
            }

            // 填充假数据标识信息
            newComment.setShamUUID(commentData.getCommentBean().getShamUUID());

            // 恢复显示弹幕信息
            newComment.setDanmuTiming(commentData.getCommentBean().getDanmuTiming());

            // 0 clears the submitting state 1 that was set before the request.
            newComment.setSubmitState(0);

            // 恢复所回复的评论ID
            newComment.setReplyCommentId(commentData.getCommentBean().getReplyCommentId());
        }

        /**
         * 更新假评论
         */
        public void onCommentSuccess(int requestCode, CommentBean result) {
            super.onDataParsed(requestCode, result);

            // A result with a null id gets no count change and no MediaResult, so the sham stays
            // in state 1.
            if (result.getId() != null) {
                fillShamFields(result);
                CommentData realComment;
                // A reply stays a reply: the real entry is built under the sham's top comment
                // data; a null commentData takes the top-level branch.
                if(commentData != null && commentData.isSubComment()){
                    realComment = CommentData.newSubCommentData(
                            result.getId(),
                            result,
                            commentData.getTopCommentData()
                    );
                } else{
                    realComment = CommentData.newTopCommentData(result.getId(), result, false);
                }

                // The count is raised only once the server returns an id, not when the sham is
                // shown.
                CommentCountUpdater.increaseCommentCount(mediaData);

                //请求成功的新评论
                EventBus.getDefault().post(new MediaResult(mediaData, new MediaResult.CommentResult(realComment)));
            }
        }

        @Override
        public void onSuccess(int requestCode, CommentBean result) {
            onSuccessTip(requestCode, result);
        }

        /**
         * 给出成功提示
         */
        public void onSuccessTip(int requestCode, CommentBean result) {
            super.onSuccess(requestCode, result);
            // The success toast follows super.onSuccess.
            ToastUtils.showTextRes(R.string.media_detail_comment_success);
        }

        @Override
        public void onDataParsed(int requestCode, CommentBean result) {
            onCommentSuccess(requestCode, result);
        }

        @Override
        public void onError(APIException e) {
            super.onError(e);
            if (e != null) {
                // Uses the exception's errorType as the toast text; a null exception shows
                // nothing.
                ToastUtils.showToast(e.errorType);
            }
        }

        @Override
        public void onServerError(ErrorBean errorBean) {
            super.onServerError(errorBean);
            // A null ErrorBean shows no toast.
            if (errorBean != null) {
                switch (errorBean.getError_code()) {
                    case 11021:
                    case 11041:
                    case 11044:
                        // 这些错误码不在此处提示
                        break;
                    default:
                        ToastUtils.showToast(errorBean.getError());
                        break;
                }
            }
        }

        /**
         * 对此条评论标记为发布失败的状态
         */
        @Override
        public void onErrorReceived(APIException e) {
            // Reports the same CommentData that was submitted, wrapped with the exception only.
            super.onErrorReceived(e);

            // 仅通知更新评论列表
            EventBus.getDefault().post(new MediaResult(
                    mediaData,
                    new MediaResult.CommentErrorResult(
                            new ErrorData(null, e),
                            commentData)));
        }

        @Override
        public void onServerErrorReceived(ErrorBean errorBean) {
            super.onServerErrorReceived(errorBean);
            // Read before the failure is posted; the failure is posted whether or not a bean
            // exists.
            final MediaBean mediaBean = mediaData.getMediaBean();

            // 通知评论列表错误结果
            EventBus.getDefault().post(new MediaResult(
                    mediaData,
                    new MediaResult.CommentErrorResult(
                            new ErrorData(errorBean, null),
                            commentData)));
            // Without a media bean, only the failure for the placeholder is posted.
            if (mediaBean == null) {
                return;
            }

            // 更新媒体状态
            MediaPrivacyConfigBean privacyConfigBean = mediaBean.getPrivacy_config();
            // A missing privacy config is created empty so the setters below have an object; it is
            // written back at the end for every code, including codes that set no flag.
            if (privacyConfigBean == null) {
                privacyConfigBean = new MediaPrivacyConfigBean();
            }
            switch (errorBean.getError_code()) {
                case 20401:
                    // 通知媒体ID对应的事件
                    EventBus.getDefault().post(new PairHolder(mediaData.getDataId(), errorBean.getError()));
                    break;
                case 20308:
                case 20317:
                    // For these codes, the updater and the event get the entry's top comment data
                    // rather than the entry itself.
                    if (commentData != null) {
                        // 更新媒体评论数
                        CommentCountUpdater.decreaseCommentCount(mediaData, commentData.getTopCommentData());
                        EventBus.getDefault().post(new MediaCommentEvent(mediaData, commentData.getTopCommentData()));
                    }
                    break;
                case 20310:
                    // 禁止陌生人评论
                    privacyConfigBean.setForbid_stranger_comment(1);
                    // The media user's followed_by flag is cleared as well, when that user is
                    // present.
                    UserBean user = mediaBean.getUser();
                    if (user != null) {
                        user.setFollowed_by(false);
                    }
                    break;
                case 20311:
                    // 禁止评论
                    privacyConfigBean.setForbid_comment(1);
                    break;
            }
            mediaBean.setPrivacy_config(privacyConfigBean);
        }
    }
}
