/*
 * Empty marker interface; implementing it adds no methods.
 */
package com.renvozo.meipaimv.player.callback;

public interface PlayerMarker {
}
