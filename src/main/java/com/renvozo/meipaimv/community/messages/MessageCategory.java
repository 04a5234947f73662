/*
 * Gives each list a fixed lowercase string through getValue; the four strings differ, so one value
 * names exactly one list.
 */
package com.renvozo.meipaimv.community.messages;

/**
 * The four message lists. The value is the API's message type (the type parameter of
 * /message/android.json and of the message scheme) and the category stored with cached messages.
 */
public enum MessageCategory {
    AT("at"),
    COMMENT("comment"),
    LIKE("like"),
    FOLLOW("follow");

    private final String value;

    MessageCategory(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
