/*
 * Adapter-side contract that creates view holders through ViewHolderFactory, binds one at a
 * position with payloads, and toggles a loading-more flag.
 */
package com.renvozo.meipaimv.community.feedline.adapter;

import android.support.v7.widget.RecyclerView;

public interface FeedAdapterCallback<VH extends RecyclerView.ViewHolder> extends ViewHolderFactory<VH> {

    void bindViewHolder(VH viewHolder, int position, Object payloads);

    void setLoadingMore(boolean loadingMore);
}
