package com.renvozo.meipaimv.bean;

/**
 * Unread counts of the user's reminders (/remind/unread_count.json).
 */
public class UnreadCount extends BaseBean {

    private int at;
    private int comment;
    private int follow;
    private int like;
    private int friendfeed;

    public int getAt() {
        return at;
    }

    public void setAt(int at) {
        this.at = at;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getFriendfeed() {
        return friendfeed;
    }

    public void setFriendfeed(int friendfeed) {
        this.friendfeed = friendfeed;
    }
}
