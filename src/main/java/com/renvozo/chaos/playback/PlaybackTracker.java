/*
 * Keeps a PlayTimeStats made at construction and hands it out as a SourceListener, and also stores
 * an HttpStats that is set through setTracker.
 */
package com.renvozo.chaos.playback;

import com.renvozo.chaos.playback.stats.HttpStats;
import com.renvozo.chaos.playback.stats.PlayTimeStats;

/**
 * 播放状态跟踪
 */
public class PlaybackTracker {
    private PlayTimeStats stats;
    private HttpStats tracker;

    public PlaybackTracker() {
        stats = new PlayTimeStats();
    }

    public SourceListener getStats() {
        return stats;
    }

    public void setTracker(HttpStats tracker) {
        this.tracker = tracker;
    }
}
