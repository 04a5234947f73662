/*
 * Sends follow and unfollow requests through FriendshipApi and reports the state a row should show
 * back through a FollowStateListener. UserSearchAdapter shows the new state before it calls here,
 * so a confirmed change stays quiet toward the listener and is broadcast as a UserFlags event
 * instead. The listener is called when the request fails, to set the row back, or with the state
 * chosen from a server error code.
 */
package com.renvozo.meipaimv.community.search.follow;

import android.text.TextUtils;

import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.FriendshipApi;
import com.renvozo.meipaimv.api.ListCallback;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.event.UserFlags;

import org.greenrobot.eventbus.EventBus;

class FollowController {

	private final FollowStateListener listener;

	FollowController(FollowStateListener listener) {
		this.listener = listener;
	}

	/**
	 * 添加关注
	 */
	void follow(long userId) {
		// The token is read when the call is made, so each request uses whatever account is logged
		// in at that moment.
		final OauthBean oauthBean = AccessTokenKeeper.getOauthBean();

		final FriendshipApi friendshipApi = new FriendshipApi(oauthBean);
		friendshipApi.createFriendship(userId, 5, new ListCallback<UserBean>(null) {
			@Override
			public void onSuccess(int statusCode, UserBean user) {
				super.onSuccess(statusCode, user);
				final boolean isFollowing;
				// Only a returned user whose following flag is true counts as success; the
				// requested id is written onto it before the broadcast, and the listener is
				// skipped because the row already shows followed.
				if (user != null && user.getFollowing()) {
					isFollowing = true;
					user.setId(userId);
					EventBus.getDefault().post(new UserFlags(user));
				} else {
					isFollowing = false;
				}
				if (!isFollowing) {
					listener.onFollowStateChanged(userId, false);
				}
			}

			@Override
			public void onError(APIException e) {
				super.onError(e);
				// A network or API failure sets the row back to not followed, undoing the change
				// the adapter showed before sending.
				listener.onFollowStateChanged(userId, false);
			}

			@Override
			public void onServerError(ErrorBean e) {
				super.onServerError(e);
				final int errorCode = e.getError_code();
				boolean isFollowing = false;
				// Error code 20506 reports the row as followed; any other code reports not
				// followed, and then the server's message is toasted if it has one.
				if (errorCode == 20506) {
					isFollowing = true;
				}
				listener.onFollowStateChanged(userId, isFollowing);
				if (!TextUtils.isEmpty(e.getError())) {
					ToastUtils.showText(e.getError());
				}
			}
		});
	}

	/**
	 * 取消关注
	 */
	void unfollow(long userId) {
		final OauthBean oauthBean = AccessTokenKeeper.getOauthBean();

		final FriendshipApi friendshipApi = new FriendshipApi(oauthBean);
		friendshipApi.destroyFriendship(userId, new ListCallback<UserBean>(null) {
			@Override
			public void onSuccess(int statusCode, UserBean user) {
				super.onSuccess(statusCode, user);
				final boolean isFollowing;
				// Mirror of follow: success is a returned user whose following flag is false;
				// anything else, a null user included, restores the followed state.
				if (user != null && !user.getFollowing()) {
					isFollowing = false;
					user.setId(userId);
					EventBus.getDefault().post(new UserFlags(user));
				} else {
					isFollowing = true;
				}
				if (isFollowing) {
					listener.onFollowStateChanged(userId, true);
				}
			}

			@Override
			public void onError(APIException e) {
				super.onError(e);
				listener.onFollowStateChanged(userId, true);
			}

			@Override
			public void onServerError(ErrorBean e) {
				super.onServerError(e);
				if (!TextUtils.isEmpty(e.getError())) {
					ToastUtils.showText(e.getError());
				}
				// Every server error restores the followed state after toasting the message, with
				// no code treated differently as in follow.
				listener.onFollowStateChanged(userId, true);
			}
		});
	}
}
