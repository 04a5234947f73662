/*
 * Pairs each row kind with its lowercase string; FOLLOW, LIKE and COMMENT share their strings with
 * MessageCategory's constants of those names, while the other kinds have no category string.
 */
package com.renvozo.meipaimv.community.messages;

/**
 * The kinds of message rows. The value is the type string of a message of /message/android.json
 * (MessageBean.getType()).
 */
public enum MessageType {
    SYSTEM_NOTICE("system_notice"),
    FOLLOW("follow"),
    LIKE("like"),
    LIKE_REPOST("like_repost"),
    COMMENT("comment"),
    COMMENT_REPOST("comment_repost"),
    MEDIA_RECOMMENDED("media_recommended"),
    ASSISTANT_NOTICE("assistant_notice"),
    REPOST("repost");

    private final String value;

    MessageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
