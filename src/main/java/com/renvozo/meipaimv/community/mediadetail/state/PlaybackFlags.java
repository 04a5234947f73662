/*
 * Holds two independent boolean flags, interacting and locked, both false at start. Only their
 * setters change them, and nothing here links one to the other.
 */
package com.renvozo.meipaimv.community.mediadetail.state;

public class PlaybackFlags {
    private boolean interacting = false;
    private boolean locked = false;

    public void setInteracting(boolean interacting) {
        this.interacting = interacting;
    }

    public boolean isInteracting() {
        return interacting;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }
}
