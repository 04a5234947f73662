package com.renvozo.meipaimv.event;

/**
 * Event with a boxed id; the constructor overrides the NO_ID (-10) default, even with null.
 */
public class BoxedIdHolder {
    public final static Long NO_ID = -10L;
    public Long id = NO_ID;

    public BoxedIdHolder(Long id) {
        this.id = id;
    }
}
