/*
 * Binds a reduced cell that keeps the inherited cover, tagging, icon and user-name steps but
 * replaces the media-content step with fixed visibility. The caption, avatar and shadow are hidden
 * and the bottom bar is shown. The time view is not touched, and the verified mark stays as
 * bindItemTags left it.
 */
package com.renvozo.meipaimv.community.feedline.viewmodel;

import android.support.annotation.NonNull;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.feedline.click.ClickListenerProvider;
import com.renvozo.meipaimv.community.feedline.holder.MediaTypeStaggerViewHolder;
import com.renvozo.meipaimv.community.feedline.image.GlideImageCallback;

/**
 * 简化的交错布局美拍类型，不显示头像和描述
 */
public class SimpleStaggeredViewModel extends MediaTypeStaggeredViewModel {

    SimpleStaggeredViewModel(@NonNull BaseFragment baseFragment, ClickListenerProvider provider) {
        super(baseFragment, provider);
        setStatisticsHelper(new GlideImageCallback(baseFragment));
    }

    @Override
    public void bindMediaContent(MediaTypeStaggerViewHolder holder, int position, Object itemData) {
        holder.description.setVisibility(View.GONE);
        holder.avatar.setVisibility(View.GONE);
        holder.bottomShadow.setVisibility(View.GONE);
        holder.bottomContainer.setVisibility(View.VISIBLE);
    }
}
