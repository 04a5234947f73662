/*
 * Fetches one page through FriendshipApi.getFriends using the logged-in token and a fixed -1
 * argument; unlike MyFriendsSource, it sends no flag for whether uid is the logged-in user.
 */
package com.renvozo.meipaimv.community.friends.section.list.source;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.FriendshipApi;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.bean.UserBean;

public class OtherFriendsSource implements FriendsDataSource {

    @Override
    public void fetchFriends(long uid, int page, @NonNull ApiRequest<UserBean> apiRequest) {
        OauthBean oauthBean = AccessTokenKeeper.getOauthBean();
        new FriendshipApi(oauthBean).getFriends(uid, -1, page, apiRequest);
    }
}
