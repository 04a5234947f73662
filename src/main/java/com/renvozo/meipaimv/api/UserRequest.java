/*
 * Builds and sends the user endpoints under one /user path. Each method turns its arguments into
 * RequestParams, leaving out any value that marks "not given", and hands them to
 * BaseApiClient.send with GET or POST and the caller's ApiRequest.
 */
package com.renvozo.meipaimv.api;

import android.text.TextUtils;

import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.CommonBean;
import com.renvozo.meipaimv.bean.PrivacyBean;
import com.renvozo.meipaimv.bean.UserBean;

public class UserRequest extends BaseApiClient {

    /**
     * Built once, at class initialisation, from baseUrl.
     */
    private static final String userPath = baseUrl + "/user";

    public UserRequest(OauthBean oauth) {
        super(oauth);
    }

    public void showUser(long userID, String feed_name, int from, ApiRequest<UserBean> apiRequest) {
        String url = userPath + "/show.json";
        RequestParams params = new RequestParams();
        // A zero or negative id or from, and a null or empty name, are left out, so a lookup may
        // go by id, by name, or both.
        if (userID > 0) {
            params.put("id", userID);
        }
        if (feed_name != null && !"".equals(feed_name)) {
            params.put("name", feed_name);
        }
        if (from > 0) {
            params.put("from", from);
        }
        send(url, params, "GET", apiRequest);
    }

    public void showCurrentUser(ApiRequest<UserBean> apiRequest) {
        // When not logged in, nothing is sent and apiRequest gets no callback.
        if (AccessTokenKeeper.isLoggedIn()) {
            String url = userPath + "/show_current.json";
            RequestParams params = new RequestParams();
            send(url, params, "GET", apiRequest);
        }
    }

    public void updateUser(UserUpdateParams userUpdateParams, ApiRequest<UserBean> apiRequest) {
        String url = userPath + "/update.json";
        RequestParams params = new RequestParams();

        if (!TextUtils.isEmpty(userUpdateParams.getScreenName())) {
            params.put("screen_name", userUpdateParams.getScreenName());
        }
        if (!TextUtils.isEmpty(userUpdateParams.getGender())) {
            params.put("gender", userUpdateParams.getGender());
        }
        // -1, the UserUpdateParams default, keeps an int field out. Empty strings are skipped too,
        // except description, which is checked only for null, so an empty description is sent.
        if (userUpdateParams.getCountry() > -1) {
            params.put("country", userUpdateParams.getCountry());
        }
        if (userUpdateParams.getProvince() > -1) {
            params.put("province", userUpdateParams.getProvince());
        }
        if (userUpdateParams.getCity() > -1) {
            params.put("city", userUpdateParams.getCity());
        }
        if (!TextUtils.isEmpty(userUpdateParams.getBirthday())) {
            params.put("birthday", userUpdateParams.getBirthday());
        }
        if (userUpdateParams.getDescription() != null) {
            params.put("description", userUpdateParams.getDescription());
        }
        // The avatar travels as a plain string parameter holding the path; it is not added to the
        // file map.
        String avatarPath = userUpdateParams.getAvatar();
        if (!TextUtils.isEmpty(avatarPath)) {
            params.put("avatar", avatarPath);
        }
        if (userUpdateParams.getRelateMeipai() > -1) {
            params.put("relate_meipai", userUpdateParams.getRelateMeipai());
        }
        send(url, params, "POST", apiRequest);
    }

    public void updatePrivacy(String direct_messages_limit,
                              int allow_save_medias,
                              int forbid_stranger_comment,
                              ApiRequest<CommonBean> apiRequest) {
        String url = userPath + "/update_privacy.json";
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(direct_messages_limit)) {
            params.put("direct_messages_limit", direct_messages_limit);
        }
        // Negative values leave a flag out, so a caller can pass -1 to change only the other
        // settings.
        if (allow_save_medias >= 0) {
            params.put("allow_save_medias", allow_save_medias);
        }
        if (forbid_stranger_comment >= 0) {
            params.put("forbid_stranger_comment", forbid_stranger_comment);
        }
        send(url, params, "POST", apiRequest);
    }

    public void createAccount(String sdk_token, String subFrom, ApiRequest<OauthBean> apiRequest) {
        String url = userPath + "/account_create.json";
        RequestParams params = new RequestParams();
        // A null sdk_token is silently dropped by put.
        params.put("sdk_token", sdk_token);
        if (!TextUtils.isEmpty(subFrom)) {
            params.put("platform", subFrom);
        }
        send(url, params, "POST", apiRequest);
    }

    public void getPrivacy(ApiRequest<PrivacyBean> apiRequest) {
        String url = userPath + "/get_privacy.json";
        RequestParams params = new RequestParams();
        send(url, params, "GET", apiRequest);
    }

}
