/*
 * Holds per-kind unread counts plus a time, with getters only. Every field is primitive, so a
 * count that was never filled reads as 0, exactly like a real zero.
 */
package com.renvozo.meipaimv.bean;

/**
 * Unread reminders pushed to the user: @ mentions, comments, new fans, likes and friends' new videos, with the time they were counted.
 */
public class RemindBean extends BaseBean {

    /**
     * A long whose unit the shown code does not fix; an unset value is 0.
     */
    private long time;
    private int at;
    private int comment;
    private int follow;
    private int like;
    private int friendfeed;

    public long getTime() {
        return time;
    }

    public int getAt() {
        return at;
    }

    public int getComment() {
        return comment;
    }

    public int getFollow() {
        return follow;
    }

    public int getLike() {
        return like;
    }

    public int getFriendfeed() {
        return friendfeed;
    }
}
