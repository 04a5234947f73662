package com.renvozo.meipaimv.community.feedline.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.meipaimv.player.VideoPlaybackView;

public class PlayerViewHolder extends RecyclerView.ViewHolder {

    private VideoPlaybackView player;

    public VideoPlaybackView getPlayer() {
        return player;
    }

    /**
     * The subclass passes its item view, which RecyclerView requires to be non-null.
     */
    protected PlayerViewHolder(View itemView) {
        super(itemView);
    }
}
