/*
 * The value is public and can change after construction.
 */
package com.renvozo.meipaimv.event;

/**
 * Event that carries a mutable int value.
 */
public class MessageUpdateEvent {
    public int value;

    public MessageUpdateEvent(int value) {
        this.value = value;
    }
}
