package com.renvozo.meipaimv.community.feedline.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Creates the ViewHolder for a given view type.
 */
public interface ViewHolderFactory<VH extends RecyclerView.ViewHolder> {
    /**
     * Child class override this method to bind different ViewHolder.
     */
    VH createViewHolder(ViewGroup parent, int viewType);
}
