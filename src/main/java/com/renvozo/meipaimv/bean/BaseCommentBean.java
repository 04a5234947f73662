/*
 * Adds the reply links, danmu timing and local submission state that CommentBean builds on top of
 * BaseBean. A comment counts as danmu when danmuTiming is zero or more. submitState is meant to
 * hold one of the three STATE_ constants, and isSham with shamUUID flags the entries the existing
 * field comment describes.
 */
package com.renvozo.meipaimv.bean;

public class BaseCommentBean extends BaseBean{

    /**
     * Values for submitState. Only these three are defined, but setSubmitState accepts any int
     * without checking it.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_FAIL = 2;

    private static final long serialVersionUID = 1L;
    /**
     * 回复的主评论
     */
    private CommentBean parent;
    /**
     * 回复的评论ID
     */
    private long replyCommentId;
    /**
     * 回复的主评论ID
     */
    private long parentId;
    /**
     * 回复的用户名
     */
    private String replyUserName;
    /**
     * 弹幕时间，不小于0时为弹幕
     */

    private float danmuTiming;
    /**
     * 媒体总时长
     */
    private Long mediaTotalTime;
    /**
     * 用于标识虚假的评论
     */
    private boolean isSham;

    private String shamUUID;

    /**
     * Because the field is volatile, a value written on one thread is visible to readers on
     * another. A read followed by a separate write is still not one atomic step.
     */
    private volatile int submitState = STATE_IDLE;

    public BaseCommentBean() {
    }

    public float getDanmuTiming() {
        return danmuTiming;
    }

    /**
     * The value is boxed, so it stays null until set. Unboxing a null result into a long throws
     * NullPointerException.
     */
    public Long getMediaTotalTime() {
        return mediaTotalTime;
    }

    public CommentBean getParent() {
        return parent;
    }

    public long getParentId() {
        return parentId;
    }

    public long getReplyCommentId() {
        return replyCommentId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public String getShamUUID() {
        return shamUUID;
    }

    public int getSubmitState() {
        return submitState;
    }

    /**
     * Returns true for any timing of 0 or above, so -1 gives false and 3.5 gives true. A new
     * bean's float field starts at 0, so it counts as danmu until a negative timing is set.
     */
    public boolean isDanmu() {
        return danmuTiming>=0;
    }

    public boolean isSham() {
        return isSham;
    }

    public void setDanmuTiming(float danmuTiming) {
        this.danmuTiming = danmuTiming;
    }

    public void setMediaTotalTime(Long mediaTotalTime) {
        this.mediaTotalTime = mediaTotalTime;
    }

    public void setParent(CommentBean parent) {
        this.parent = parent;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setReplyCommentId(long replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public void setSham(boolean isSham) {
        this.isSham = isSham;
    }

    public void setShamUUID(String shamUUID) {
        this.shamUUID = shamUUID;
    }

    public void setSubmitState(int submitState) {
        this.submitState = submitState;
    }
}
