/*
 * Contract for supplying a player's host view from a RecyclerListView, with availability,
 * acceptance of a VideoPlaybackView and a priority.
 */
package com.renvozo.meipaimv.player;

import android.view.View;

import com.renvozo.support.widget.RecyclerListView;

public interface PlayerViewProvider {

    boolean isAvailable();

    boolean accepts(VideoPlaybackView playerView);

    int getPriority();

    View findPlayerView(RecyclerListView recyclerListView);
}
