/*
 * Static, process-wide slot for one player widget and the id of its owner.
 */
package com.renvozo.mtplayer.internal;

import com.renvozo.mtplayer.widget.VideoPlayerWidget;

/**
 * 播放器实例管理器
 */
public class PlayerHolder {

    private static VideoPlayerWidget player = null;
    private static String owner = null;

    /**
     * Empties the slot and returns its player, stopping and releasing it first if another id owned
     * it.
     */
    public static VideoPlayerWidget takePlayer(String id) {
        if (owner != null && !owner.equals(id) && player != null) {
            player.stop();
            player.release();
        }
        VideoPlayerWidget result = player;
        player = null;
        owner = null;
        return result;
    }
}
