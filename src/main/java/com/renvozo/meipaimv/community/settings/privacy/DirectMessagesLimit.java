/*
 * getValue gives the string to send; the constant's name itself is never sent.
 */
package com.renvozo.meipaimv.community.settings.privacy;

/**
 * Who may send the user direct messages: the value sent as {@code direct_messages_limit}.
 */
public enum DirectMessagesLimit {
    ALL("all"),
    FOLLOW("follow");

    private final String value;

    DirectMessagesLimit(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
