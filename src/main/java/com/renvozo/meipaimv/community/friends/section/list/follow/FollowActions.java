/*
 * Sends a follow request for one user and brings the local copy of that user in line with the
 * server's answer. The callback changes the very UserBean it was given and, on success, stores it
 * through LocalDataManager. It then posts a UserFlags event so that any registered list can update
 * its row.
 */
package com.renvozo.meipaimv.community.friends.section.list.follow;

import android.support.annotation.NonNull;

import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.FriendshipApi;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.event.UserFlags;

import org.greenrobot.eventbus.EventBus;

public class FollowActions {

    /**
     * Nothing is sent for a user without an id.
     */
    public static void follow(@NonNull UserBean user, int refreshLevel) {
        if (user.getId() != null) {
            OauthBean accessToken = AccessTokenKeeper.getOauthBean();
            new FriendshipApi(accessToken).createFriendship(user.getId(), refreshLevel, new FollowCallback(user));
        }
    }

    private static class FollowCallback extends ApiRequest<UserBean> {

        private final UserBean user;

        public FollowCallback(@NonNull UserBean user) {
            this.user = user;
        }

        @Override
        public void onSuccess(int statusCode, UserBean userBean) {
            // A null following flag in the response counts as not following.
            boolean following = userBean.getFollowing() != null && userBean.getFollowing();
            user.setFollowing(following);
            user.setFollowed_by(userBean.getFollowed_by());
            LocalDataManager.getInstance().updateUserFollowInfo(user);
            EventBus.getDefault().post(new UserFlags(user));
        }

        @Override
        public void onServerError(ErrorBean errorBean) {
            ToastUtils.showText(errorBean.getError());
            // For any error code other than 20506 the user is set back to not followed and the
            // change is posted; with 20506 only the toast is shown.
            if (errorBean.getError_code() != 20506) {
                user.setFollowing(false);
                EventBus.getDefault().post(new UserFlags(user));
            }
        }
    }

}
