package com.renvozo.meipaimv.event;

/**
 * Event that carries a mutable int value.
 */
public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
