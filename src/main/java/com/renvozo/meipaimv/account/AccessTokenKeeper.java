/*
 * Tracks the logged-in user by combining a user id kept in shared preferences with the account
 * SDK's own login state and cached token. A user counts as logged in only when the stored id is
 * positive and the SDK also reports a login. getCurrentUser and getOauthBean both run that check
 * before they read the local user store or the SDK token cache. Logout clears the stored id before
 * logging out of the SDK. refreshToken uses a static flag so that only one SDK token refresh is
 * pending at a time.
 */
package com.renvozo.meipaimv.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.library.account.util.TokenRefresher;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.prefs.SharedPrefsUtils;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.util.NetworkUtils;

public class AccessTokenKeeper {
    private static final String TAG = "AccessTokenKeeper";

    /**
     * Set when a refresh request is sent and cleared only in the SDK callback, so later
     * refreshToken calls are ignored until that callback arrives.
     */
    private static boolean refreshing = false;

    public static boolean isLoggedIn() {
        // Both conditions must hold: a positive stored id without an SDK login, or an SDK login
        // without a stored id, still counts as logged out.
        return hasLoginUser() && MTAccount.isLogin();
    }

    public static boolean isValidUid(long uid) {
        // Zero is the value stored when nobody is logged in, so only positive ids count.
        return uid > 0;
    }

    public static boolean isTokenValid(OauthBean oauthBean) {
        return (oauthBean != null && !TextUtils.isEmpty(oauthBean.getAccess_token()));
    }

    public static boolean isUserValid(UserBean user) {
        // getId is boxed, so null is checked first to avoid unboxing a null in the comparison.
        return (user != null && user.getId() != null && user.getId() > 0);
    }

    @Nullable
    public static UserBean getCurrentUser() {
        if (isLoggedIn()) {
            long uid = getLoginUserId();
            return LocalDataManager.getInstance().getUserById(uid);
        }
        return null;
    }

    public static void setLoginUserId(long uid) {
        // Any non-positive id is stored as 0, the same value clearLoginUserId writes, so it reads
        // back as logged out; for example -5 is saved as 0.
        if (uid <= 0) {
            uid = 0;
        }
        Debug.log(TAG, "setMeipaiUserLogin uid = " + uid);
        SharedPrefsUtils.putLong(PREF_TABLE_NAME_ACCOUNT_CONFIG, PREFERENCES_MEIPAI_LOGIN_USER_ID, uid);
    }

    public static long getLoginUserId() {
        // MODE_MULTI_PROCESS lets this read pick up an id written by another process; the default
        // of 0 means no user.
        SharedPreferences preferences = BaseApplication.getApplication().getSharedPreferences(PREF_TABLE_NAME_ACCOUNT_CONFIG, Context.MODE_MULTI_PROCESS);
        return preferences.getLong(PREFERENCES_MEIPAI_LOGIN_USER_ID, 0);
    }

    public static OauthBean getOauthBean() {
        OauthBean oauthBean = new OauthBean();
        // When logged out the bean is still non-null, with empty tokens, zero expiry times and no
        // user, so callers can test it with isTokenValid instead of checking for null.
        if (!isLoggedIn()) {
            oauthBean.setAccess_token("");
            oauthBean.setExpires_at(0);
            oauthBean.setRefresh_token("");
            oauthBean.setRefresh_expires_at(0);
            oauthBean.setUser(null);
        } else {
            AccountSdkLoginConnectBean loginBean = getSdkLoginBean();
            oauthBean.setAccess_token(loginBean.getAccess_token());
            oauthBean.setExpires_at(loginBean.getExpires_at());
            oauthBean.setRefresh_token(loginBean.getRefresh_token());
            oauthBean.setRefresh_expires_at(loginBean.getRefresh_expires_at());
            // Only the id is set on this user; no other profile fields are loaded here.
            UserBean user = new UserBean();
            user.setId(getLoginUserId());
            oauthBean.setUser(user);
        }
        return oauthBean;
    }

    public static String getSdkSessionData() {
        return AccountSdk.getAccessToken(AccountSdk.loadClientId());
    }

    public static void logout() {
        Debug.log(TAG, "logout");
        // The local id is cleared first, so isLoggedIn returns false from here on, even before the
        // SDK logout runs.
        clearLoginUserId();
        MTAccount.logout();
    }

    /**
     * 处理 token 过期
     */
    public static void refreshToken() {
        // Skipped when a refresh is already pending or there is no network; in either case nothing
        // is queued for later.
        if (!refreshing && NetworkUtils.isNetworkConnected(BaseApplication.getApplication())) {
            refreshing = true;
            if (ApplicationConfigure.isInternalBuild()) {
                Debug.log(TAG, " call MTAccountWorker#refreshToken()");
            }
            MTAccount.refreshUserToken(new TokenRefresher.TokenCallback() {
                @Override
                public void onResult(int code, String msg) {
                    // Cleared whatever the result code is, so a failed refresh does not block the
                    // next attempt.
                    refreshing = false;
                    if (ApplicationConfigure.isInternalBuild()) {
                        Debug.log(TAG, "refreshToken() on MTAccountWorker code=" + code + ", msg=" + msg);
                    }
                }
            });
        }
    }

    private static boolean hasLoginUser() {
        long uid = getLoginUserId();
        return isValidUid(uid);
    }

    private static void clearLoginUserId() {
        SharedPrefsUtils.putLong(PREF_TABLE_NAME_ACCOUNT_CONFIG, PREFERENCES_MEIPAI_LOGIN_USER_ID, 0L);
    }

    // 保存当前登录用户 ID
    private static final String PREF_TABLE_NAME_ACCOUNT_CONFIG   = "TABLE_ACCOUNT_CONFIG";
    private static final String PREFERENCES_MEIPAI_LOGIN_USER_ID = "PREFERENCES_MEIPAI_LOGIN_USER_ID";


    private static AccountSdkLoginConnectBean getSdkLoginBean() {
        return AccountTokenStore.getCachedAccessToken(AccountSdk.loadClientId());
    }
}
