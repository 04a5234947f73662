package com.renvozo.meipaimv.player.callback;

/***
 * For Player events
 */
public interface VisibilityCallback {
    /**
     * Called when the player view is detached.
     */
    void onDetach();
}
