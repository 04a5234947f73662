/*
 * Holds direct references to the views of one homepage staggered-grid cell.
 * HomepageStaggerViewModel.createHolder fills these public fields after inflating the layout, and
 * its bind methods then write to them.
 */
package com.renvozo.meipaimv.community.feedline.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meipaimv.widget.staggeredgrid.DynamicHeightImageView;

public final class HomepageStaggerViewHolder extends RecyclerView.ViewHolder {

    public DynamicHeightImageView cover;             //封面
    public ImageView icon;  //图标
    public ImageView hotIcon;
    public ImageView bottomShadow;
    public TextView description;
    public TextView likeCount;
    public ImageView likeIcon;

    public HomepageStaggerViewHolder(View itemView) {
        super(itemView);
    }
}
