/*
 * Notified with true or false when something is shown or hidden.
 */
package com.renvozo.meipaimv.player;

public interface PlayerToggleListener {
    void onVisibilityChanged(boolean isShow);
}
