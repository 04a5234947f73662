/*
 * Immutable state report made of a refresh flag, a has-more flag and a message.
 */
package com.renvozo.meipaimv.community.mediadetail.event;

public class StateEvent {
    public final boolean refresh;
    public final boolean hasMore;
    public final String message;

    public StateEvent(boolean refresh, boolean hasMore, String message) {
        this.refresh = refresh;
        this.hasMore = hasMore;
        this.message = message;
    }
}
