/*
 * Routes staggered-grid cells among three view models that share one holder type. The constructor
 * builds the media-type, simplified and avatar view models and registers them in the caller's
 * SparseArray under view types 0, 1 and 4. createViewHolder picks a creator by view type, but
 * bindViewHolder picks the binder from the item's data. This works because all three inherit the
 * same final createHolder and layout.
 */
package com.renvozo.meipaimv.community.feedline.viewmodel;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.FeedItemBean;
import com.renvozo.meipaimv.community.feedline.adapter.FeedAdapterCallback;
import com.renvozo.meipaimv.community.feedline.adapter.ViewHolderFactory;
import com.renvozo.meipaimv.community.feedline.click.ClickListenerProvider;
import com.renvozo.meipaimv.community.feedline.holder.MediaTypeStaggerViewHolder;

/**
 * 交错布局分流器
 */

public final class StaggeredViewModelDispatcher implements ViewHolderFactory<RecyclerView.ViewHolder>, FeedAdapterCallback<RecyclerView.ViewHolder> {

    private MediaTypeStaggeredViewModel mediaTypeViewModel;
    private SimpleStaggeredViewModel simpleViewModel;
    private AvatarStaggeredViewModel avatarViewModel;

    public StaggeredViewModelDispatcher(@NonNull BaseFragment baseFragment, @NonNull SparseArray<ViewHolderFactory> factories, ClickListenerProvider clickProvider) {
        mediaTypeViewModel = new MediaTypeStaggeredViewModel(baseFragment, clickProvider);
        simpleViewModel = new SimpleStaggeredViewModel(baseFragment, clickProvider);
        avatarViewModel = new AvatarStaggeredViewModel(baseFragment,clickProvider);

        // 视图类型：0 美拍，1 简化，4 头像
        factories.put(1, simpleViewModel);
        factories.put(0, mediaTypeViewModel);
        factories.put(4, avatarViewModel);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        MediaTypeStaggerViewHolder viewHolder;
        switch (viewType) {
            case 1:
                viewHolder = simpleViewModel.createHolder(parent, viewType);
                break;
            case 4:
                viewHolder = avatarViewModel.createHolder(parent, viewType);
                break;
            // Any view type other than 1 or 4, including 0, gets the media-type creator.
            default:
                viewHolder = mediaTypeViewModel.createHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        // A null item binds nothing.
        if(item != null){
            FeedItemBean mediaData = (FeedItemBean) item;
            // An item of type "media" gets the full cell whatever its view type was. Any other
            // type with a user gets the avatar cell, and one with neither gets the simplified
            // cell.
            if("media".equals(mediaData.getType())){
                mediaTypeViewModel.bindItem((MediaTypeStaggerViewHolder) holder, position,mediaData);
            } else {
                if(mediaData.getUser() != null){
                    //头像类型cell
                    avatarViewModel.bindItem((MediaTypeStaggerViewHolder) holder, position,mediaData);
                } else{
                    //简化类型cell
                    simpleViewModel.bindItem((MediaTypeStaggerViewHolder) holder, position,mediaData);
                }
            }
        }
    }

    @Override
    public void setLoadingMore(boolean loadingMore) {
        // Forwards the same flag to all three view models.
        if(mediaTypeViewModel != null){
            mediaTypeViewModel.setLoadingMore(loadingMore);
        }
        if(simpleViewModel != null){
            simpleViewModel.setLoadingMore(loadingMore);
        }
        if(avatarViewModel != null){
            avatarViewModel.setLoadingMore(loadingMore);
        }
    }
}
