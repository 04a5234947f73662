/*
 * Default PlayerViewProvider base. It finds no view, accepts no player view and reports priority
 * -1. Subclasses override these methods and must supply isAvailable.
 */
package com.renvozo.meipaimv.player;

import android.graphics.Rect;
import android.view.View;

import com.renvozo.support.widget.RecyclerListView;

public abstract class BasePlayerViewProvider implements PlayerViewProvider {
    private Rect visibleRect = new Rect();

    @Override
    public View findPlayerView(RecyclerListView recyclerListView) {
        return null;
    }

    @Override
    public boolean accepts(VideoPlaybackView playerView) {
        return false;
    }

    @Override
    public int getPriority() {
        return -1;
    }

}
