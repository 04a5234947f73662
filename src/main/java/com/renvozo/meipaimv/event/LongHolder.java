/*
 * Wraps one long value, set once in the constructor.
 */
package com.renvozo.meipaimv.event;

public class LongHolder {
    private final long value;

    public LongHolder(long value) {
        this.value = value;
    }
}
