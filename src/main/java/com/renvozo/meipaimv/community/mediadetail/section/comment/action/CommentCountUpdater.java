/*
 * Keeps a media bean's comment count in line with local comment changes. removeShamCount subtracts
 * the sham entries it finds in the last new-comment group. increaseCommentCount adds one.
 * decreaseCommentCount subtracts a deleted comment, and for a top-level comment also its replies.
 * Each method reads a null count as 0, writes the result back to the shared MediaBean and posts a
 * MediaState holding that bean on the default EventBus. removeShamCount writes and posts only when
 * it counted at least one sham entry.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.action;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.event.MediaState;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 评论计数更新
 */
public class CommentCountUpdater {

    /**
     * 统计评论列表中的（假数据）评论条目，并从媒体评论数中扣除
     *
     * @param mediaData 媒体数据对象
     * @param commentDataList 评论列表对象
     * @return 返回扣除的假数据评论个数
     */
    public static int removeShamCount(@NonNull MediaData mediaData, @NonNull List<CommentData> commentDataList) {
        MediaBean mediaBean = mediaData.getMediaBean();
        boolean isUpdateMediaState = false;
        int removeCount = 0;
        if (mediaBean != null && commentDataList != null) {
            // 查找最后一个新评论分组的起始位置
            int shamStartPosition = -1;
            // Scans the whole list and overwrites the index on each match, so the last item that
            // is both top-new and first wins; -1 means no such group exists and nothing is
            // counted.
            for (int i = 0; i < commentDataList.size(); i++) {
                CommentData data = commentDataList.get(i);
                if (data.isTopNewComment() && data.isFirst()) {
                    shamStartPosition = i;
                }
            }
            if (shamStartPosition != -1) {
                // Counts sham items from that group start to the end of the list; e.g. a group
                // starting at index 3 in a list of 6, with shams at 4 and 5, gives removeCount 2.
                for (int i = shamStartPosition; i < commentDataList.size(); i++) {
                    CommentData data = commentDataList.get(i);
                    if (data.getCommentBean().isSham()) {
                        removeCount++;
                    }
                }
                isUpdateMediaState = (removeCount != 0);
            }

            if (isUpdateMediaState) {
                int commentCount = mediaBean.getComment_count() == null ? 0
                        : mediaBean.getComment_count();
                commentCount = commentCount - removeCount;
                // Clamped at 0, so a count of 1 minus 2 sham items stores 0 rather than -1.
                commentCount = commentCount >= 0 ? commentCount : 0;
                mediaBean.setComment_count(commentCount);
                EventBus.getDefault().post(new MediaState(mediaBean));
            }
        }
        return removeCount;
    }

    /**
     * 评论数+1
     *
     * @param mediaData 媒体信息
     */
    public static void increaseCommentCount(@NonNull MediaData mediaData) {
        final MediaBean mediaBean = mediaData.getMediaBean();
        if (mediaBean != null) {
            int commentCount = mediaBean.getComment_count() == null ? 0
                    : mediaBean.getComment_count();
            commentCount++;
            mediaBean.setComment_count(commentCount);
            EventBus.getDefault().post(new MediaState(mediaBean));
        }
    }

    /**
     * 评论数-n
     *
     * @param mediaData 待减评媒体信息
     * @param deletedCommentData 已删除评论
     */
    public static void decreaseCommentCount(@NonNull MediaData mediaData, @NonNull CommentData deletedCommentData) {
        final MediaBean mediaBean = mediaData.getMediaBean();

        if (mediaBean != null) {
            long subCommentCount = 0;
            // A deleted top-level comment takes its replies with it, so its sub_count is removed
            // too; a deleted reply removes only itself.
            if(!deletedCommentData.isSubComment()){
                if(deletedCommentData.getCommentBean() != null
                        && deletedCommentData.getCommentBean().getSub_count() != null){

                    subCommentCount = deletedCommentData.getCommentBean().getSub_count();
                }
            }

            // Example: a count of 10 and a top-level comment with sub_count 3 give 10 - 1 - 3 = 6,
            // computed in long and cast back to int.
            int commentCount = (int) ((mediaBean.getComment_count() == null ? 0
                    : mediaBean.getComment_count()) - 1 - subCommentCount);
            if (commentCount < 0) {
                commentCount = 0;
            }
            mediaBean.setComment_count(commentCount);
            EventBus.getDefault().post(new MediaState(mediaBean));
        }
    }
}
