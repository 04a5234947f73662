/*
 * Creates and fills the standard staggered-grid media cell: cover preview, relative post time, the
 * author's round avatar and verified mark, an optional icon, the caption and the author's name.
 * createHolder inflates the shared layout into a MediaTypeStaggerViewHolder. bindItem is final and
 * runs a fixed sequence: preview load, view reset and tagging, media content, icon, then user
 * name. Only bindMediaContent can be overridden, which is how SimpleStaggeredViewModel and
 * AvatarStaggeredViewModel change the cell while reusing the rest. The constructor's fragment
 * feeds both the image callback and the avatar lifecycle check.
 */
package com.renvozo.meipaimv.community.feedline.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.adapter.FeedAdapterCallback;
import com.renvozo.meipaimv.community.feedline.adapter.ViewHolderFactory;
import com.renvozo.meipaimv.community.feedline.click.ClickListenerProvider;
import com.renvozo.meipaimv.community.feedline.holder.MediaTypeStaggerViewHolder;
import com.renvozo.meipaimv.community.feedline.image.GlideImageCallback;
import com.renvozo.meipaimv.community.feedline.image.ImageLoadCallback;
import com.renvozo.meipaimv.community.feedline.tag.MediaTagUtils;
import com.renvozo.meipaimv.community.feedline.tag.RoundedBitmapCache;
import com.renvozo.meipaimv.glide.GlideHelper;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ThumbnailUrlUtils;
import com.renvozo.meipaimv.util.TimeFormatUtils;
import com.renvozo.meipaimv.widget.AvatarVerifiedUtils;
import com.renvozo.meipaimv.widget.staggeredgrid.DynamicHeightImageView;

/**
 * 交错布局美拍类型
 */
public class MediaTypeStaggeredViewModel implements ViewHolderFactory, FeedAdapterCallback {

    private final ClickListenerProvider clickListenerProvider;

    private final ImageLoadCallback imageCallback;

    /**
     * The host fragment, used by bindMediaContent to decide whether the avatar view is bound to a
     * lifecycle.
     */
    private BaseFragment headers;

    public MediaTypeStaggeredViewModel(@NonNull BaseFragment baseFragment, ClickListenerProvider provider) {
        // A null provider is rejected here because createHolder needs its click listener for every
        // cell.
        if (provider == null) {
            throw new NullPointerException("MediaTypeStaggeredViewModel Constructor provider is null");
        }
        this.headers = baseFragment;
        this.clickListenerProvider = provider;
        imageCallback = new GlideImageCallback(baseFragment);
    }

    public void setStatisticsHelper(ImageLoadCallback imageCallback){}

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        // The cast holds because every holder comes from createHolder, which subclasses inherit
        // unchanged.
        bindItem((MediaTypeStaggerViewHolder) holder, position, item);
    }

    @Override
    public void setLoadingMore(boolean loadingMore) {

    }

    /**
     * Final, so the simplified and avatar view models inflate exactly this layout. That is what
     * lets StaggeredViewModelDispatcher bind any of these holders with any of the three view
     * models.
     */
    public final MediaTypeStaggerViewHolder createHolder(ViewGroup parent, int viewType) {
        // The application context is used only when there is no parent to take the context from.
        Context context = parent == null ? MeiPaiApplication.getApplication() : parent.getContext();
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.common_staggered_media_type_view_model, parent, false);
        MediaTypeStaggerViewHolder holder = new MediaTypeStaggerViewHolder(contentView);
        holder.cover = (DynamicHeightImageView) contentView.findViewById(R.id.ivw_cover);
        holder.icon = (ImageView) contentView.findViewById(R.id.ivw_icon);
        holder.hotIcon = (ImageView) contentView.findViewById(R.id.ivw_hot);
        holder.avatar = (ImageView) contentView.findViewById(R.id.ivw_avatar);
        holder.verifiedIcon = (ImageView) contentView.findViewById(R.id.ivw_v);
        holder.bottomShadow = contentView.findViewById(R.id.ivw_bottom_shadow);
        holder.avatarContainer = contentView.findViewById(R.id.viewgroup_avatar);
        holder.description = contentView.findViewById(R.id.tv_description);
        holder.bottomContainer = contentView.findViewById(R.id.rl_bottom);
        holder.userName = contentView.findViewById(R.id.tv_user_name);
        holder.timeView  = contentView.findViewById(R.id.tv_media_time);
        // The listener is set once per created cell; the clicked item is found through the tag
        // that bindItemTags refreshes on each bind.
        contentView.setOnClickListener(clickListenerProvider.getOnClickListener());
        return holder;
    }

    public final void bindItem(MediaTypeStaggerViewHolder holder, int position, Object itemData){
        // A null item binds nothing, so a recycled holder keeps its previous content.
        if(itemData != null){
            // bindItemTags must run before bindMediaContent. It clears the avatar and hides the
            // verified mark, which bindMediaContent or an override may then set again for this
            // item.
            FeedItemBean mediaData = (FeedItemBean) itemData;
            //加载预览图
            String previewUrl = mediaData.getPreviewUrl();
            // Unlike the homepage cell, the bottom shadow view is passed to the image callback
            // together with the cover.
            imageCallback.onBindImage(holder.cover, holder.bottomShadow, previewUrl, null,position);
            //设置标签
            bindItemTags(holder,position,itemData);
            //绑定视频信息
            bindMediaContent(holder,position,itemData);
            //图标
            bindCoverImage(holder.icon,mediaData);
            //绑定用户昵称
            bindUserName(holder,mediaData);
        }
    }

    /**
     * A protected hook called from bindItem. Overrides replace all of it, including the caption
     * step at the end.
     */
    protected void bindMediaContent(MediaTypeStaggerViewHolder holder, int position, Object itemData){
        FeedItemBean mediaData = (FeedItemBean) itemData;
        MediaBean media = mediaData.getMedia();
        if(media != null){

            // A null or non-positive created_at hides the time view; for example, null becomes 0,
            // which hides it.
            long tempTime = media.getCreated_at() == null ? 0 : media.getCreated_at();
            if (tempTime > 0) {
                holder.timeView.setText(TimeFormatUtils.formatRelativeTime(tempTime));
                holder.timeView.setVisibility(View.VISIBLE);
            } else {
                holder.timeView.setVisibility(View.GONE);
            }

            // The author comes from the media here, while AvatarStaggeredViewModel reads the feed
            // item's own user.
            UserBean user = media.getUser();
            if (user != null) {
                final Context context = holder.avatar.getContext();
                // If the context check fails, no request starts and the avatar keeps the null
                // drawable that bindItemTags set.
                if (ActivityUtils.isContextValid(context)) {
                    // Binds the avatar view to the host's lifecycle only when the fragment is a
                    // TargetContainer.
                    if (headers instanceof com.renvozo.meipaimv.glide.lifecycle.TargetContainer) {
                        com.renvozo.meipaimv.glide.lifecycle.ImageLifecycleBinder.attachLifecycle((com.renvozo.meipaimv.glide.lifecycle.TargetContainer) headers, holder.avatar);
                    }
                    // The request uses the view's context, not the fragment. The circular
                    // placeholder keeps the avatar round before the circle-cropped image arrives.
                    Glide
                            .with(context)
                            .load(ThumbnailUrlUtils.getThumbUrl60(user.getAvatar()))
                            .apply(RequestOptions
                                    .circleCropTransform()
                                    .placeholder(RoundedBitmapCache.loadCircularDrawable(context, R.drawable.icon_avatar_middle))//切圆形
                            )
                            .into(holder.avatar);

                }
                AvatarVerifiedUtils.setAvatarVerifiedImage(holder.verifiedIcon,user,1);
            }

            // These visibility changes happen only when media exists. Without media, the hot icon,
            // shadow and avatar keep their earlier state.
            if(holder.hotIcon != null){
                holder.hotIcon.setVisibility(View.GONE);
            }
            holder.bottomShadow.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.VISIBLE);
        }
        //视频描述信息
        bindDescription(holder,mediaData);
    }

    private void bindCoverImage(ImageView cover, FeedItemBean mediaData) {
        if(cover != null){
            // The icon needs both a URL and a ratio; a cell missing either hides the icon, so a
            // recycled cell drops the old one.
            if(mediaData != null && mediaData.getIconUrl() != null && mediaData.getIconRatio() != null) {
                cover.setVisibility(View.VISIBLE);
                final float ratio = mediaData.getIconRatio();
                GlideHelper.loadIntoWithListener(cover.getContext(), mediaData.getIconUrl(), cover, new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        ViewGroup.LayoutParams params = cover.getLayoutParams();
                        if(params != null && resource != null) {
                            // For example, a 720 px screen with ratio 1 gives a width of 360, and
                            // a 60×90 drawable then gives a height of 360*90/60 = 540.
                            params.width = (int) (DensityUtils.getScreenWidth() / 2 * ratio);
                            params.height = (params.width * resource.getMinimumHeight()) / resource.getMinimumWidth();
                            cover.setLayoutParams(params);
                        }
                        // Returning false lets Glide still set the drawable on the view after the
                        // size change.
                        return false;
                    }
                });
            } else {
                cover.setVisibility(View.GONE);
            }
        }
    }

    private void bindUserName(MediaTypeStaggerViewHolder holder, FeedItemBean mediaData) {
        MediaBean media = mediaData.getMedia();
        if(media != null){
            UserBean user = media.getUser();
            // A user without a screen name hides the name, the same as no media or no user.
            if (user != null && !TextUtils.isEmpty(user.getScreen_name())) {
                holder.userName.setText(user.getScreen_name());
                holder.userName.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Every failed check ends here, so a recycled cell does not keep a previous author's name.
        holder.userName.setVisibility(View.GONE);
    }

    private void bindDescription(MediaTypeStaggerViewHolder holder, FeedItemBean itemData){
        String caption = itemData.getCaption();
        // Null and empty captions both hide the description.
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
    private void bindItemTags(final MediaTypeStaggerViewHolder holder, int position, Object itemData) {
        FeedItemBean itemInfo = (FeedItemBean) itemData;
        // Clearing the avatar first stops a recycled cell from showing the previous author while
        // the new load runs, or when this item has no user.
        holder.avatar.setImageDrawable(null);
        // 默认先隐藏 V 标识
        holder.verifiedIcon.setVisibility(View.GONE);
        // The item view and the cover both carry the item, so code handed either view can read it
        // back through MediaTagUtils.
        MediaTagUtils.setMediaToView(holder.itemView,itemInfo);
        MediaTagUtils.setMediaToView(holder.cover, itemInfo);
        imageCallback.onBindImageEmpty(holder.cover, itemInfo.getCoverPlaceholder(),position);
    }
}
