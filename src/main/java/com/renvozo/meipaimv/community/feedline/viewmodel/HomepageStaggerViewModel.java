/*
 * Creates and fills the cells of a homepage staggered grid, each backed by a FeedItemBean.
 * createHolder inflates the cell layout, caches its views in a HomepageStaggerViewHolder and gives
 * the whole cell the provider's click listener. bindHomepageItem then starts the preview image
 * load, tags the views with the item, and binds like state, the optional icon and the caption in
 * turn. All cover image work goes through one GlideImageCallback built from the fragment at
 * construction.
 */
package com.renvozo.meipaimv.community.feedline.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.FeedItemBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.adapter.FeedAdapterCallback;
import com.renvozo.meipaimv.community.feedline.adapter.ViewHolderFactory;
import com.renvozo.meipaimv.community.feedline.click.ClickListenerProvider;
import com.renvozo.meipaimv.community.feedline.holder.HomepageStaggerViewHolder;
import com.renvozo.meipaimv.community.feedline.image.GlideImageCallback;
import com.renvozo.meipaimv.community.feedline.image.ImageLoadCallback;
import com.renvozo.meipaimv.community.feedline.tag.MediaTagUtils;
import com.renvozo.meipaimv.glide.GlideHelper;
import com.renvozo.meipaimv.util.TextFormatUtil;
import com.renvozo.meipaimv.widget.staggeredgrid.DynamicHeightImageView;

public class HomepageStaggerViewModel implements ViewHolderFactory, FeedAdapterCallback {

    private final ImageLoadCallback imageCallback;
    private final ClickListenerProvider provider;

    /**
     * Rejects a null provider at once, because createHolder calls provider.getOnClickListener()
     * for every cell.
     */
    public HomepageStaggerViewModel(BaseFragment baseFragment, ClickListenerProvider provider) {
        if (provider == null) {
            throw new NullPointerException("HomepageThreeStaggerViewModel Constructor provider is null");
        }
        this.provider = provider;
        this.imageCallback = new GlideImageCallback(baseFragment);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        // The cast holds for holders made by createViewHolder in this class.
        bindHomepageItem((HomepageStaggerViewHolder) holder, position, item);
    }

    public final void bindHomepageItem(HomepageStaggerViewHolder holder, int position, Object itemData){
        // A null item binds nothing, so a recycled holder keeps showing whatever it last bound.
        if(itemData != null){
            FeedItemBean mediaData = (FeedItemBean) itemData;
            //加载预览图
            String previewUrl = mediaData.getPreviewUrl();
            // Passing null as the second view means no shadow view is handed to the image
            // callback; the media-type cell passes its bottom shadow there.
            imageCallback.onBindImage(holder.cover, null, previewUrl, null, position);
            //设置标签
            bindItemTags(holder,position,itemData);
            //点赞数据绑定
            bindLikeInfo(holder,position,itemData);
            //图标
            bindCoverImage(holder.icon,mediaData);
            //视频描述信息
            bindDescription(holder,mediaData);
        }
    }

    @Override
    public void setLoadingMore(boolean loadingMore) {

    }

    public final HomepageStaggerViewHolder createHolder(ViewGroup parent, int viewType) {
        Context context = parent == null ? MeiPaiApplication.getApplication() : parent.getContext();
        // attachToRoot is false because RecyclerView adds the item view itself; the parent still
        // supplies the layout params. With no parent, the application context is used instead.
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.homepage_staggered_layout, parent, false);
        HomepageStaggerViewHolder holder = new HomepageStaggerViewHolder(contentView);
        holder.cover = (DynamicHeightImageView) contentView.findViewById(R.id.ivw_cover);
        holder.icon = (ImageView) contentView.findViewById(R.id.ivw_icon);
        holder.hotIcon = (ImageView) contentView.findViewById(R.id.ivw_hot);
        holder.bottomShadow = contentView.findViewById(R.id.ivw_bottom_shadow);
        holder.likeCount = contentView.findViewById(R.id.tv_like_count);
        holder.likeIcon = contentView.findViewById(R.id.iv_like_icon);
        holder.description = contentView.findViewById(R.id.tv_description);
        // One listener covers the whole cell. It can find the clicked item through the tag that
        // bindItemTags puts on itemView.
        contentView.setOnClickListener(provider.getOnClickListener());
        return holder;
    }

    private void bindLikeInfo(HomepageStaggerViewHolder holder,int position,Object itemData){
        // The shadow is made visible before the media check, so it also shows for items without
        // media.
        holder.bottomShadow.setVisibility(View.VISIBLE);
        FeedItemBean mediaData = (FeedItemBean) itemData;
        MediaBean media = mediaData.getMedia();
        if(media != null){
            if(holder.hotIcon != null){
                holder.hotIcon.setVisibility(View.GONE);
            }

            // getLiked() returns a Boolean, and a null counts as not liked instead of failing on
            // unboxing.
            boolean isLiked = media.getLiked() != null && media.getLiked();
            //点赞图标设置
            GlideHelper.setPlaceholderResource(holder.likeIcon, isLiked ? R.drawable.home_page_stagger_liked : R.drawable.home_page_stagger_unlike);

            // A missing count becomes 0, so the view shows the formatted zero. A negative count
            // skips the update and leaves the text of the holder's previous item.
            int likeCount = media.getLike_count() == null ? 0 : media.getLike_count();
            if(likeCount >= 0 && holder.likeCount != null ){
                holder.likeCount.setText(TextFormatUtil.formatIntCount(likeCount));
            }
        }
    }

    private void bindCoverImage(ImageView cover, FeedItemBean mediaData) {
        if(cover != null){
            // The icon shows only when both the URL and the ratio exist. Otherwise it is hidden,
            // so a recycled cell drops the previous item's icon.
            if(mediaData != null && mediaData.getIconUrl() != null && mediaData.getIconRatio() != null) {
                cover.setVisibility(View.VISIBLE);
                final float ratio = mediaData.getIconRatio();
                GlideHelper.loadIntoWithListener(cover.getContext(), mediaData.getIconUrl(), cover, new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure in its usual way.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        ViewGroup.LayoutParams params = cover.getLayoutParams();
                        if(params != null && resource != null) {
                            // The width is half the screen width scaled by the ratio, and the
                            // height keeps the drawable's aspect. With a 1080 px screen, ratio 0.5
                            // and a 100×40 drawable, the width is 270 and the height is 270*40/100
                            // = 108.
                            params.width = (int) (DensityUtils.getScreenWidth() / 2 * ratio);
                            params.height = (params.width * resource.getMinimumHeight()) / resource.getMinimumWidth();
                            cover.setLayoutParams(params);
                        }
                        // Returning false lets Glide go on to set the drawable into the view.
                        return false;
                    }
                });
            } else {
                cover.setVisibility(View.GONE);
            }
        }
    }

    private void bindDescription(HomepageStaggerViewHolder holder, FeedItemBean itemData){
        String caption = itemData.getCaption();
        // Null and empty captions both hide the text view.
        if (!TextUtils.isEmpty(caption)) {
            holder.description.setText(caption);
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }
    }

    /**
     * 添加一些参数组装到view的tag中
     */
    private void bindItemTags(final HomepageStaggerViewHolder holder, int position, Object itemData) {
        FeedItemBean itemInfo = (FeedItemBean) itemData;
        // The like-count view is tagged as well, so code handed that view can read the item back
        // with MediaTagUtils.getMediaFromView.
        MediaTagUtils.setMediaToView(holder.likeCount,itemInfo);
        MediaTagUtils.setMediaToView(holder.itemView,itemInfo);
        MediaTagUtils.setMediaToView(holder.cover, itemInfo);
        imageCallback.onBindImageEmpty(holder.cover, itemInfo.getCoverPlaceholder(),position);
    }
}
