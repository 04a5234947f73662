package com.renvozo.meipaimv.community.feedline.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meipaimv.widget.staggeredgrid.DynamicHeightImageView;

/**
 * Holds the views of one staggered feed cell; the view model fills the fields after inflating.
 */
public final class MediaTypeStaggerViewHolder extends RecyclerView.ViewHolder {

    public DynamicHeightImageView cover;             //封面
    public ImageView icon;  //图标
    public ImageView hotIcon;
    public ImageView avatar;
    public ImageView verifiedIcon;
    public View bottomShadow;
    public View avatarContainer;
    public TextView description;
    public View bottomContainer;
    public TextView userName;
    public TextView timeView;

    public MediaTypeStaggerViewHolder(View itemView) {
        super(itemView);
    }
}
