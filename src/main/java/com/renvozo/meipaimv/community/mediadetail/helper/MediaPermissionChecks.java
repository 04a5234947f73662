package com.renvozo.meipaimv.community.mediadetail.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.MediaPrivacyConfigBean;
import com.renvozo.meipaimv.bean.UnlikeParams;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

/**
 * MediaBean 判断条件类
 *
 */
public class MediaPermissionChecks {

    /**
     * 获取 MediaBean 类型
     *
     * @param mediaBean MediaBean 对象
     * @return MediaBean 类型
     */
    public static int getMediaType(@NonNull MediaBean mediaBean) {
        // Every media is reported as type 1, so isMediaTypeOne is always true.
        return 1;
    }

    /**
     * 判断列表是否已滑动到末尾附近
     *
     * @param layoutManager LinearLayoutManager
     * @param itemCount     列表项总数
     * @return true : 位置在末尾附近, false : 位置不在末尾附近
     */
    public static boolean isNearEnd(@NonNull LinearLayoutManager layoutManager, int itemCount) {
        // True once the last visible position reaches the second-to-last item, e.g. with 20 items
        // at position 18 or 19.
        return layoutManager.findLastVisibleItemPosition() >= itemCount - 2;
    }

    /**
     * 判断是否有子评论
     *
     * @param commentBean 评论数据
     * @return true : 有子评论, false : 无子评论
     */
    public static boolean hasSubComments(@Nullable CommentBean commentBean) {
        return commentBean != null && commentBean.getSub_comment() != null
                && commentBean.getSub_comment().size() > 0;
    }

    /**
     * 判断是否是自己的评论
     *
     * @param mediaBean   MediaBean
     * @param commentBean CommentBean
     * @return true : 是自己的评论, false : 不是自己的评论
     */
    public static boolean isOwnComment(MediaBean mediaBean, CommentBean commentBean) {
        // A null media or comment never counts as the user's own.
        if (mediaBean == null || commentBean == null) {
            return false;
        }

        long loginUid = AccessTokenKeeper.getLoginUserId();
        // Local sham comments are never treated as the user's own, even when written by the
        // logged-in user.
        if (commentBean.isSham()) {//本地假评论，不属于自己的评论
            return false;
        } else {
            // The uploader may manage every comment on their media, so ownership of the media is
            // checked before the commenter.
            if (mediaBean.getUser() != null && mediaBean.getUser().getId() != null &&
                    mediaBean.getUser().getId() == loginUid) {
                return true;//视频发布者是自己
            } else {
                return commentBean.getUser() != null && commentBean.getUser().getId() != null &&
                        commentBean.getUser().getId() == loginUid;//评论者是自己
            }
        }

    }

    /**
     * 判断两个 {@link MediaBean} 是否相同
     *
     * @param bean1 需要被比较的 MediaBean 对象1
     * @param bean2 需要被比较的 MediaBean 对象2
     * @return true : 两个 MediaBean 对象相同, false : 两个 MediaBean 对象不同
     */
    public static boolean isSameMedia(@Nullable MediaBean bean1, @Nullable MediaBean bean2) {
        // Two media match only when both have ids and the ids are equal; null beans or null ids
        // give false.
        return bean1 != null && bean2 != null &&
                bean1.getId() != null && bean2.getId() != null &&
                bean1.getId().equals(bean2.getId());
    }

    /**
     * 判断 {@link MediaData} 数据是否包含有效 dataId
     *
     * @param mediaData 需要被判断的 MediaData 对象
     * @return true : mediaData 包含有效 dataId, false : mediaData 不包含有效 dataId
     */
    public static boolean hasValidDataId(@Nullable MediaData mediaData) {
        // A dataId of 0 or below is treated as invalid.
        return mediaData != null && mediaData.getDataId() > 0;
    }

    /**
     * 判断 MediaBean 类型是否为 1
     *
     * @param mediaBean 需要被判断的 MediaBean 对象
     * @return true : MediaBean 类型为 1, false : MediaBean 类型不为 1
     */
    public static boolean isMediaTypeOne(@NonNull MediaBean mediaBean) {
        return getMediaType(mediaBean) == 1;
    }

    /**
     * 判断 是否有 UnlikeParams(不喜欢)
     *
     * @param data MediaData 数据
     * @return true : 有 UnlikeParams, false : 无 UnlikeParams
     */
    public static boolean hasUnlikeParams(@NonNull MediaData data) {
        UnlikeParams unlikeParams = data.getUnlikeParams();
        // The unlike params count only when non-empty and tied to this same media id, so params
        // from another media are ignored.
        return unlikeParams != null && !TextUtils.isEmpty(unlikeParams.getUnlikeParam())
                && unlikeParams.getMediaId() == data.getDataId();
    }

    /**
     * 判断 MediaBean 是否是自己的视频
     *
     * @param mediaBean 需要被判断的 MediaBean 对象
     * @return true : MediaBean 是自己的视频, false : MediaBean 不是自己的视频
     */
    public static boolean isOwnMedia(@NonNull MediaBean mediaBean) {
        // A user id of 0 or below never matches, so a logged-out user owns nothing.
        return mediaBean.getUserId() > 0
                && mediaBean.getUserId() == AccessTokenKeeper.getLoginUserId();
    }

    /**
     * 判断 MediaData 内的 MediaBean(不为空) 是否是其他人的视频
     *
     * @param mediaData 需要被判断的 MediaData 对象
     * @return true : MediaData 内的 MediaBean 不为空并且是其他人的视频, false : MediaData 内的 MediaBean为空或者自己的视频
     */
    public static boolean isOtherUsersMedia(@NonNull MediaData mediaData) {
        MediaBean mediaBean = mediaData.getMediaBean();
        // A MediaData without a media bean is not counted as another user's media.
        return mediaBean != null && !isOwnMedia(mediaBean);
    }

    /**
     * 判断 MediaBean 是否不受支持
     *
     * @param mediaBean 需要被判断的 MediaBean 对象
     * @return 始终返回 false
     */
    public static boolean isUnsupported(@NonNull MediaBean mediaBean) {
        return false;
    }

    /**
     * 视频是否可评论
     *
     * @param mediaBean 需要被判断的 MediaBean 对象
     * @return true : 可评论, false : 不可评论
     */
    public static boolean canComment(@Nullable MediaBean mediaBean) {
        // Commenting is denied by default: null media, missing privacy config, or a forbidden
        // comment flag all return false.
        if (mediaBean != null) {
            MediaPrivacyConfigBean privacyConfigBean = mediaBean.getPrivacy_config();
            if (privacyConfigBean != null && !isCommentForbidden(mediaBean)) {
                // No stranger-comment setting means anyone may comment.
                if (privacyConfigBean.getForbid_stranger_comment() == null) {
                    return true;
                } else {
                    boolean forbidStrangerComment = privacyConfigBean.getForbid_stranger_comment() == 1;
                    if (!forbidStrangerComment) {
                        return true;
                    } else {
                        UserBean userBean = mediaBean.getUser();
                        // With stranger comments forbidden, only the uploader or a user the
                        // uploader follows back may comment; a missing uploader denies commenting.
                        if (userBean != null) {
                            long mLoginUid = AccessTokenKeeper.getLoginUserId();
                            if (userBean.getId() != null && mLoginUid == userBean.getId()) {
                                return true;// 自己的视频
                            } else {
                                //他关注自己了，那么自己可以给他评论。
                                return userBean.getFollowed_by() != null && userBean.getFollowed_by();
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断视频是否禁止评论
     *
     * @param mediaBean 需要被判断的 MediaBean 对象
     * @return true : 视频禁止评论, false : 视频未禁止评论
     */
    public static boolean isCommentForbidden(MediaBean mediaBean) {
        // A null media counts as forbidden, while media without a config or flag is open; only a
        // flag value of 1 forbids.
        if (mediaBean != null) {
            MediaPrivacyConfigBean privacyConfigBean = mediaBean.getPrivacy_config();
            if (privacyConfigBean != null && privacyConfigBean.getForbid_comment() != null) {
                int privacyValue = privacyConfigBean.getForbid_comment();
                if (privacyValue == 1) {
                    return true;
                }
            }
            return false;
        }
        return true;// 默认禁止评论
    }
}
