package com.renvozo.meipaimv.community.feedline.holder;

import android.support.v7.widget.RecyclerView;

import com.renvozo.meipaimv.player.VideoPlaybackView;

public class PlayerViewHolder extends RecyclerView.ViewHolder {

    private VideoPlaybackView player;

    public VideoPlaybackView getPlayer() {
        return player;
    }

    /**
     * Passes a null item view, so the holder has no backing view until a subclass provides one.
     */
    protected PlayerViewHolder() {
        super(null);
    }
}
