/*
 * Binds one row of the follows list: avatar, name, and either an arrow or a follow button, chosen
 * the same way as in the fans row but with no time line. Clicks forward the user from the last
 * bind to FollowsActionListener. Only a null user is treated as empty, so a user with a null id is
 * still bound and clickable.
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
import com.renvozo.meipaimv.util.ViewUtils;

public class FollowsViewHolder extends UserViewHolder {

    private final ImageView avatarView;

    private final TextView nameView;

    private final ImageView arrowView;

    private final TextView followView;

    private final FollowsActionListener listener;

    /**
     * Last bound user, read by both click handlers at click time; it is null after binding an
     * empty row, which turns clicks into no-ops.
     */
    private UserBean user;

    public FollowsViewHolder(View itemView, @NonNull FollowsActionListener listener) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_friends_follow_avatar);
        nameView = (TextView) itemView.findViewById(R.id.tv_friends_follow_username);
        arrowView = (ImageView) itemView.findViewById(R.id.iv_friends_follow_arrow);
        followView = (TextView) itemView.findViewById(R.id.tv_friends_follows_follow);
        this.listener = listener;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    FollowsViewHolder.this.listener.onItemClick(user);
                }
            }
        });
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    FollowsViewHolder.this.listener.onFollowClick(user);
                }
            }
        });
    }

    @Override
    public void bind(@NonNull Fragment hostFragment, @Nullable UserBean user) {
        this.user = user;
        // Null user: the avatar is loaded with an empty url and the name is cleared.
        if (user == null) {
            FriendsAvatarLoader.loadAvatar(hostFragment, "", avatarView);
            nameView.setText("");
        } else {
            // A null getFollowing counts as not following.
            boolean isFollowing = user.getFollowing() != null && user.getFollowing();
            boolean isLoginUser = AccessTokenKeeper.getLoginUserId() == user.getId();
            // The arrow shows for the logged-in user or anyone already followed, and the follow
            // button otherwise; e.g. a row whose getFollowing is false shows the follow button.
            boolean isEachFriend = isLoginUser || isFollowing;

            if (isEachFriend) {
                ViewUtils.setVisible(arrowView);
                ViewUtils.setGone(followView);
            } else {
                ViewUtils.setGone(arrowView);
                ViewUtils.setVisible(followView);
            }

            FriendsAvatarLoader.loadAvatar(hostFragment, user.getAvatar(), avatarView);
            nameView.setText(user.getScreen_name());
        }
    }

    /**
     * 用户列表点击监听器
     */
    public interface FollowsActionListener {

        /**
         * 列表条目点击回调
         *
         * @param user 用户数据
         */
        void onItemClick(@NonNull UserBean user);

        /**
         * 提示Follow TextView 点击回调
         *
         * @param user 关注的用户
         */
        void onFollowClick(@NonNull UserBean user);
    }
}
