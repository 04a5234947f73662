/*
 * Process-wide static slot for one VideoPlayer and a Long id, read and written by any caller
 * without locking.
 */
package com.renvozo.meipaimv.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

public class PlayerHolder {
    public static VideoPlayer player;
    private static Long playerId = null;

    public static Long getPlayerId() {
        return playerId;
    }

    public static void setPlayerId(Long playerId) {
        PlayerHolder.playerId = playerId;
    }

    public static String getPlayerUrl() {
        if (player != null) {
            return player.getUrl();
        }
        return null;
    }

    public static boolean hasPlayerUrl() {
        return player != null && !TextUtils.isEmpty(player.getUrl());
    }

    /**
     * Stops playback before dropping the reference; the stored id is left as it is.
     */
    public static void releasePlayer() {
        if (player != null) {
            player.stopPlayback();
            player = null;
        }
    }

    @Nullable
    public static VideoPlayer getPlayer() {
        return player;
    }

    /**
     * Drops the player without stopping it, and also resets the id to null, unlike releasePlayer.
     */
    public static void clear() {
        player = null;
        setPlayerId(null);
    }
}
