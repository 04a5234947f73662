/*
 * Binds a cell whose feed item carries its own user, showing that user's round avatar, verified
 * mark and bottom bar with no caption. It reuses the inherited holder creation and the final
 * bindItem sequence, and replaces only the media-content step. Items without a user fall back to
 * the simplified binding of SimpleStaggeredViewModel.
 */
package com.renvozo.meipaimv.community.feedline.viewmodel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.FeedItemBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.click.ClickListenerProvider;
import com.renvozo.meipaimv.community.feedline.holder.MediaTypeStaggerViewHolder;
import com.renvozo.meipaimv.community.feedline.tag.RoundedBitmapCache;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ThumbnailUrlUtils;
import com.renvozo.meipaimv.widget.AvatarVerifiedUtils;

/**
 * 头像类型的Cell
 */
public class AvatarStaggeredViewModel extends SimpleStaggeredViewModel {

    /**
     * Kept so the avatar request can be made with Glide.with(fragment), which ties the load to
     * this fragment's lifecycle.
     */
    private final BaseFragment fragment;

    AvatarStaggeredViewModel(@NonNull BaseFragment baseFragment, ClickListenerProvider provider) {
        super(baseFragment, provider);
        this.fragment = baseFragment;
    }

    @Override
    public void bindMediaContent(MediaTypeStaggerViewHolder holder, int position, Object itemData) {
        holder.description.setVisibility(View.GONE);
        if (itemData != null) {
            FeedItemBean mediaData = (FeedItemBean) itemData;
            UserBean user = mediaData.getUser();
            if (user != null) {
                final Context context = holder.avatar.getContext();
                if (ActivityUtils.isContextValid(context)) {
                    // While the fragment is not added, no request starts and the avatar keeps the
                    // null drawable that bindItemTags set.
                    if(fragment != null && fragment.isAdded()){
                        Glide
                                .with(fragment)
                                .load(ThumbnailUrlUtils.getThumbUrl60(user.getAvatar()))
                                .apply(RequestOptions
                                        .circleCropTransform()
                                        .placeholder(RoundedBitmapCache.loadCircularDrawable(context, R.drawable.icon_avatar_middle))//切圆形
                                )
                                .into(holder.avatar);
                    }
                }
                // bindItemTags hid the verified mark earlier in bindItem; here it is set again
                // from the item's own user.
                AvatarVerifiedUtils.setAvatarVerifiedImage(holder.verifiedIcon, user, 1);
                holder.avatar.setVisibility(View.VISIBLE);
                holder.bottomShadow.setVisibility(View.VISIBLE);
                holder.bottomContainer.setVisibility(View.VISIBLE);
                // Returning here skips the simplified binding, which would hide the avatar and the
                // shadow again.
                return;
            }
        }
        // With no user, SimpleStaggeredViewModel hides the avatar and the shadow but keeps the
        // bottom bar visible.
        super.bindMediaContent(holder, position, itemData);
    }
}
