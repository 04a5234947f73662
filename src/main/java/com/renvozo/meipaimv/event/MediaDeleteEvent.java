/*
 * id is public and mutable, so receivers may find it changed or null.
 */
package com.renvozo.meipaimv.event;

/**
 * Posted when a media is deleted, with its id; the constructor overrides the NO_ID (-10) default,
 * even with null.
 */
public class MediaDeleteEvent {
    public final static Long NO_ID = -10L;
    public Long id = NO_ID;

    public MediaDeleteEvent(Long id) {
        this.id = id;
    }
}
