/*
 * Binds one row of the fans list: avatar, name, a relative time taken from getFollowed_by_at, and
 * either an arrow or a follow button. A user with a null id is shown as an empty row. Both click
 * handlers read the user stored by the last bind, so clicks on an empty row are dropped.
 */
package com.renvozo.meipaimv.community.friends.section.viewholder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.friends.avatar.FriendsAvatarLoader;
import com.renvozo.meipaimv.util.TimeFormatUtils;
import com.renvozo.meipaimv.util.ViewUtils;

public class FansViewHolder extends UserViewHolder {

    private final ImageView avatarView;

    private final TextView nameView;

    private final TextView timeView;

    private final ImageView arrowView;

    private final TextView followView;

    private final FansActionListener actionListener;

    /**
     * Set on every bind, possibly to null; the click listeners read it at click time, so a
     * recycled holder reports the user bound most recently.
     */
    private UserBean user;

    public FansViewHolder(View itemView, @NonNull FansActionListener actionListener) {
        super(itemView);
        this.actionListener = actionListener;
        avatarView = (ImageView) itemView.findViewById(R.id.iv_friends_fans_avatar);
        nameView = (TextView) itemView.findViewById(R.id.tv_friends_fans_username);
        timeView = (TextView) itemView.findViewById(R.id.tv_friends_fans_time);
        arrowView = (ImageView) itemView.findViewById(R.id.iv_friends_fans_arrow);
        followView = (TextView) itemView.findViewById(R.id.tv_friends_fans_follow);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same test as bind's empty case, so the listener only ever gets a user with an
                // id, matching its NonNull contract.
                if (user != null && user.getId() != null) {
                    FansViewHolder.this.actionListener.onItemClick(user);
                }
            }
        });
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null && user.getId() != null) {
                    FansViewHolder.this.actionListener.onFollowClick(user);
                }
            }
        });
    }

    @Override
    public void bind(@NonNull Fragment hostFragment, @Nullable UserBean user) {
        this.user = user;
        // Empty row: the avatar is loaded with an empty url, the name is cleared and the time is
        // hidden.
        if (user == null || user.getId() == null) {
            FriendsAvatarLoader.loadAvatar(hostFragment, "", avatarView);
            nameView.setText("");
            ViewUtils.setGone(timeView);
        } else {
            nameView.setText(user.getScreen_name());
            FriendsAvatarLoader.loadAvatar(hostFragment, user.getAvatar(), avatarView);
            // getFollowing is a nullable Boolean, so null counts as not following.
            boolean isFollowing = user.getFollowing() != null && user.getFollowing();
            boolean isLoginUser = AccessTokenKeeper.getLoginUserId() == user.getId();
            // The arrow shows when the row is the logged-in user or someone already followed;
            // otherwise the follow button shows, e.g. for a fan who is not followed back.
            boolean isEachFriend = isLoginUser || isFollowing;
            if (isEachFriend) {
                ViewUtils.setVisible(arrowView);
                ViewUtils.setGone(followView);
            } else {
                ViewUtils.setGone(arrowView);
                ViewUtils.setVisible(followView);
            }
            // With no follow time the time view is hidden, so no text from an earlier row is left
            // showing.
            if (user.getFollowed_by_at() != null) {
                timeView.setText(TimeFormatUtils.formatRelativeTime(user.getFollowed_by_at()));
                ViewUtils.setVisible(timeView);
            } else {
                ViewUtils.setGone(timeView);
            }
        }
    }

    /**
     * 用户列表点击监听器
     */
    public interface FansActionListener {

        /**
         * 列表条目点击回调
         *
         * @param user 用户数据
         */
        void onItemClick(@NonNull UserBean user);

        /**
         * 列表提示Follow TextView 点击回调
         *
         * @param user 关注的用户
         */
        void onFollowClick(@NonNull UserBean user);
    }
}
