/*
 * Receives new width and height values from the player.
 */
package com.renvozo.meipaimv.player.callback;

/***
 * For Player events
 */
public interface SizeChangeCallback {
    void onDimensionsChanged(int screenWidth, int screenHeight);
}
