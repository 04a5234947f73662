/*
 * Loads a user's avatar as a circle into an ImageView through Glide, tied to the given fragment,
 * and shows a circular default avatar while loading.
 */
package com.renvozo.meipaimv.community.friends.avatar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.feedline.tag.RoundedBitmapCache;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ThumbnailUrlUtils;

public class FriendsAvatarLoader {

    public static void loadAvatar(@NonNull Fragment fragment, String avatar, @NonNull ImageView avatarView) {
        Context context = fragment.getContext();
        // Nothing is requested once the fragment's context is no longer a live activity.
        if (!ActivityUtils.isActivityAlive(context)) {
            return;
        }

        // The avatar URL is first mapped through ThumbnailUrlUtils.getThumbUrl90 rather than
        // loaded as given.
        Glide.with(fragment)
                .load(ThumbnailUrlUtils.getThumbUrl90(avatar))
                .apply(RequestOptions.circleCropTransform().placeholder(RoundedBitmapCache.loadCircularDrawable(context, R.drawable.icon_avatar_middle)))
                .into(avatarView);
    }
}
