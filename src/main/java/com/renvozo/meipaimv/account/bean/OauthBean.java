/*
 * Holds the session's tokens, expiry times, user and registration state as plain fields read
 * through getters. need_register has a getter only, and getUid derives the id from the nested
 * user.
 */
package com.renvozo.meipaimv.account.bean;

import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.UserBean;

import org.json.JSONObject;

/**
 * The app's login session: the account SDK's tokens and expiries, the user, and the answer of the app's login (need_register, check_auth_detail).
 */
public class OauthBean extends BaseBean {

    private String access_token;
    private long expires_at;
    private String refresh_token;
    private long refresh_expires_at;
    private UserBean user;
    private boolean need_register;
    /**
     * Kept as an untyped JSONObject, so readers look up its keys themselves.
     */
    private JSONObject check_auth_detail;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(long expires_at) {
        this.expires_at = expires_at;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getRefresh_expires_at() {
        return refresh_expires_at;
    }

    public void setRefresh_expires_at(long refresh_expires_at) {
        this.refresh_expires_at = refresh_expires_at;
    }

    /** The user's id, 0 without a user. */
    public long getUid() {
        // Checking both the user and its id first keeps the unboxing of the id from throwing. The
        // ternary then widens 0 to long, so a session without a user reports 0.
        return user != null && user.getId() != null ? user.getId() : 0;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public boolean isNeedRegister() {
        return need_register;
    }

    public JSONObject getCheck_auth_detail() {
        return check_auth_detail;
    }

    public void setCheck_auth_detail(JSONObject check_auth_detail) {
        this.check_auth_detail = check_auth_detail;
    }
}
