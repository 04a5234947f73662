/*
 * Abstracts where one page of a user's list comes from; results arrive through the ApiRequest
 * callback.
 */
package com.renvozo.meipaimv.community.friends.section.list.source;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.bean.UserBean;

public interface FriendsDataSource {

    void fetchFriends(long uid, int page, @NonNull ApiRequest<UserBean> apiRequest);

}
