/*
 * Shows the user's avatar as a circular image and controls a text badge and a dot beside it. bind
 * picks a user, falling back to the account holder's current user, and loads either that user's
 * avatar or the default drawable. updateBadge shows at most one of the badge and the dot, chosen
 * from login state, a new-version flag, a count and a visibility flag. The three views and the
 * context are fixed at construction.
 */
package com.renvozo.meipaimv.community.main.section.topbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.tag.RoundedBitmapCache;
import com.renvozo.meipaimv.community.widget.BadgeView;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.TextFormatUtil;
import com.renvozo.meipaimv.util.ViewUtils;

public class AvatarBadgeBinder {
    private final ImageView avatarView;
    private final BadgeView badgeView;
    private final View dotView;
    private final Context context;

    public AvatarBadgeBinder(@NonNull Context context, @NonNull ImageView avatarView, @NonNull BadgeView badgeView, @NonNull View dotView) {
        this.context = context;

        this.avatarView = avatarView;
        this.badgeView = badgeView;
        this.dotView = dotView;
    }

    /**
     * With a null user the load gets a null source, so the circular default avatar is shown, since
     * it is used as both the placeholder and the error image.
     */
    private void loadAvatar(@Nullable UserBean user) {
        String avatar = null;

        if (user != null) {
            avatar = user.getAvatar();
        }

        Glide.with(avatarView)
                .load(avatar)
                .apply(new RequestOptions()
                        .circleCrop()
                        .placeholder(RoundedBitmapCache.loadCircularDrawable(avatarView.getContext(), R.drawable.icon_avatar_middle))
                        .error(RoundedBitmapCache.loadCircularDrawable(avatarView.getContext(), R.drawable.icon_avatar_middle))
                )
                .into(avatarView);
    }

    public void clear() {

    }

    /**
     * A null argument is replaced by AccessTokenKeeper.getCurrentUser(); if the resulting user
     * fails isUserValid, the default avatar is loaded instead of that user's image.
     */
    public void bind(@Nullable UserBean currentUser) {
        UserBean user = currentUser;

        if (user == null) {
            user = AccessTokenKeeper.getCurrentUser();
        }

        if (AccessTokenKeeper.isUserValid(user)) {
            loadAvatar(user);
        } else {
            loadAvatar(null);
        }
    }

    /**
     * Checks are made in order: new version, then count, then dot. For example, isNewVersion false
     * with badgeNumber 3 shows a bold badge with the formatted count and hides the dot, while
     * badgeNumber 0 with visible true shows only the dot. If the context is no longer valid, no
     * view is touched.
     */
    public void updateBadge(boolean isNewVersion, int badgeNumber, boolean visible) {
        if(!ActivityUtils.isContextValid(context)) {
            return;
        }

        // When logged out, both indicators are hidden whatever the arguments say.
        if (!AccessTokenKeeper.isLoggedIn()) {
            ViewUtils.hide(badgeView);
            ViewUtils.hide(dotView);
        } else {
            if (isNewVersion) {
                // The new-version badge uses a regular font, while count badges are bold.
                String badge = context.getResources().getString(R.string.new_version);

                badgeView.setFontBold(false);
                badgeView.setBadgeText(badge);
                badgeView.setVisibility(View.VISIBLE);

                dotView.setVisibility(View.GONE);
            } else if (badgeNumber > 0) {
                badgeView.setFontBold(true);
                badgeView.setBadgeText(TextFormatUtil.formatCount(badgeNumber));
                badgeView.setVisibility(View.VISIBLE);

                dotView.setVisibility(View.GONE);
            } else if (visible) {
                badgeView.setVisibility(View.GONE);
                dotView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
                dotView.setVisibility(View.GONE);
            }
        }
    }
}
