/*
 * Immutable wrapper around one long id, read through getId.
 */
package com.renvozo.meipaimv.event;

public final class IdHolder {
    private final long id;

    public IdHolder(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
