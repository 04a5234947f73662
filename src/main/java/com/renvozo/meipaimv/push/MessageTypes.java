/*
 * Holds the codes as constants with one test per code. Each test is a plain equality, so any other
 * number, such as 0, fails all four. The private constructor keeps the class from being
 * instantiated.
 */
package com.renvozo.meipaimv.push;

/**
 * The message type codes a message link or push carries (MeipaiSchemeActivity's "message?type="):
 * follow 6, comment 7, like 8, mention 13.
 */
public final class MessageTypes {

    public static final int FOLLOW = 6;
    public static final int COMMENT = 7;
    public static final int LIKE = 8;
    public static final int MENTION = 13;

    private MessageTypes() {
    }

    public static boolean isFollowType(int type) {
        return type == FOLLOW;
    }

    public static boolean isCommentType(int type) {
        return type == COMMENT;
    }

    public static boolean isLikeType(int type) {
        return type == LIKE;
    }

    public static boolean isMentionType(int type) {
        return type == MENTION;
    }
}
