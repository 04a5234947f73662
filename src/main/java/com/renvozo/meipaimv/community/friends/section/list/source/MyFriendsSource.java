/*
 * Fetches one page through FriendshipApi.getFollowers using the logged-in token. It passes -1 and
 * a flag that is true only when uid is the logged-in user's id.
 */
package com.renvozo.meipaimv.community.friends.section.list.source;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.FriendshipApi;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.bean.UserBean;

public class MyFriendsSource implements FriendsDataSource {

    @Override
    public void fetchFriends(long uid, int page, @NonNull ApiRequest<UserBean> apiRequest) {
        OauthBean oauthBean = AccessTokenKeeper.getOauthBean();
        new FriendshipApi(oauthBean).getFollowers(uid, -1, page, AccessTokenKeeper.getLoginUserId() == uid, apiRequest);
    }
}
