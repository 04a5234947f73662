/*
 * Wraps a CommentBean with a fixed comment id and one of four categories: newest top, hottest top,
 * sub comment or unknown. The constructor is private, so instances come only from the three static
 * factories, and commentType always holds one of the four constants; exactly one is* predicate is
 * true at any time. A sub comment may point to its parent CommentData, while top and unknown ones
 * keep that link null unless setTopCommentData is called. getDataId returns the constructor
 * argument, not a value read from the bean, so replacing the bean with setCommentBean leaves the
 * id unchanged.
 */
package com.renvozo.meipaimv.community.mediadetail.bean;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.CommentBean;

import java.io.Serializable;

/**
 * 评论数据封装实体类
 */
public class CommentData implements IdentifiableData, Serializable {
    private static final int TYPE_TOP_CATEGORY_NEW = 0;  // 顶部&最新评论标识
    private static final int TYPE_TOP_CATEGORY_HOT = 1;  // 顶部&最热评论标识
    private static final int TYPE_SUB = 2;               // 子评论标识
    private static final int TYPE_UNKNOWN = 3;           // 未知类型标识

    private final long commentId;                        // 评论 id
    private CommentBean commentBean;                     // 评论对象
    /**
     * Only newSubCommentData and setTopCommentData fill this. The field is not transient, so
     * serializing a sub comment writes its parent object along with it.
     */
    private CommentData topCommentData;                  // 子评论的父评论
    private int commentType;                             // 评论类型：顶部/子评论/未知
    /**
     * Starts false and changes only through setFirst; nothing here derives it from a list
     * position.
     */
    private boolean isFirst;                             // 是否为第一条

    private CommentData(long commentId, @Nullable CommentBean commentBean, int commentType) {
        this.commentId = commentId;
        this.commentBean = commentBean;
        this.commentType = commentType;
    }

    /**
     * 构造一个特定的"子评论"的实体对象
     *
     * @param commentId      评论 id
     * @param subCommentBean 子评论对象
     * @param topCommentData 该子评论所从属的父评论
     * @return 返回新的 CommentData 实例
     */
    public static CommentData newSubCommentData(long commentId,
                                                @NonNull CommentBean subCommentBean,
                                                @Nullable CommentData topCommentData) {
        CommentData commentData = new CommentData(commentId, subCommentBean, TYPE_SUB);
        commentData.setTopCommentData(topCommentData);
        return commentData;
    }

    /**
     * 构造一个特定的"顶部评论"的实体对象
     *
     * @param commentId      评论 id
     * @param topCommentBean 顶部评论对象
     * @param isHotComment   是否为最热评论，否则为最新评论
     * @return 返回新的 CommentData 实例
     */
    public static CommentData newTopCommentData(long commentId,
                                                @NonNull CommentBean topCommentBean,
                                                boolean isHotComment) {
        // true maps to the hot constant and false to the new one, so a top comment never ends up
        // as unknown.
        int commentType = isHotComment ? TYPE_TOP_CATEGORY_HOT : TYPE_TOP_CATEGORY_NEW;
        return new CommentData(commentId, topCommentBean, commentType);
    }

    /**
     * 构造一个特定的"未知评论"的实体对象
     *
     * @param commentId         评论 id
     * @param unKnownCommentBean 未知评论对象
     * @return 返回新的 CommentData 实例
     */
    public static CommentData newUnKnownCommentData(long commentId,
                                                    @NonNull CommentBean unKnownCommentBean) {
        return new CommentData(commentId, unKnownCommentBean, TYPE_UNKNOWN);
    }

    public CommentBean getCommentBean() {
        return commentBean;
    }

    @Override
    public long getDataId() {
        return this.commentId;
    }

    public CommentData getTopCommentData() {
        return topCommentData;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isSubComment() {
        return commentType == TYPE_SUB;
    }

    public boolean isTopHotComment() {
        return commentType == TYPE_TOP_CATEGORY_HOT;
    }

    public boolean isTopNewComment() {
        return commentType == TYPE_TOP_CATEGORY_NEW;
    }

    public boolean isUnKnownComment() {
        return commentType == TYPE_UNKNOWN;
    }

    public void setCommentBean(CommentBean commentBean) {
        this.commentBean = commentBean;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    /**
     * Passing false always yields the newest top category, so a hot or unknown comment becomes
     * newest. Passing true makes any comment a sub comment without touching topCommentData.
     */
    public void setSubComment(boolean subComment) {
        this.commentType = subComment ? TYPE_SUB : TYPE_TOP_CATEGORY_NEW;
    }

    public void setTopCommentData(CommentData topCommentData) {
        this.topCommentData = topCommentData;
    }
}
