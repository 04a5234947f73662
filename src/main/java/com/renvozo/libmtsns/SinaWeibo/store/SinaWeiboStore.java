/*
 * Every method opens the preferences file through sp, so nothing is cached and each call reads the
 * current values. Writes use commit, which saves before returning; saveUserInfo passes its success
 * on. The token fields are written together by saveAccessToken and read back by readAccessToken
 * and isLoggedIn, while clear erases token, uid, name and user alike.
 */
package com.renvozo.libmtsns.SinaWeibo.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.libmtsns.SinaWeibo.model.SinaWeiboUser;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.renvozo.libmtsns.framwork.util.SpUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.json.JSONObject;

/** The signed-in Weibo account: token, uid, name and the fetched user, in one preferences file. */
public class SinaWeiboStore {
    private static final String DATA_BASE = "com_sina_weibo_sdk_android";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXPIRES = "expires_time";
    private static final String KEY_REFRESH = "refresh_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_USERINFO_UPDATE_TIME = "USERINFO_UPDATE_TIME";

    private static SharedPreferences sp(Context context) {
        return SpUtils.getPreferences(context, DATA_BASE, Context.MODE_PRIVATE);
    }

    public static void saveAccessToken(Context context, Oauth2AccessToken token, String uid) {
        sp(context).edit().putString(KEY_TOKEN, token.getToken()).putLong(KEY_EXPIRES, token.getExpiresTime())
                .putString(KEY_REFRESH, token.getRefreshToken()).putString(KEY_UID, uid).commit();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences sp = sp(context);
        // Presence of the token key alone decides; a stored empty token still yields a token
        // object.
        if (!sp.contains(KEY_TOKEN)) {
            return null;
        }
        // Only the token string goes into the constructor; expiry, refresh token and uid are set
        // afterwards, with 0 and "" when missing.
        Oauth2AccessToken token = new Oauth2AccessToken(sp.getString(KEY_TOKEN, ""), null);
        token.setExpiresTime(sp.getLong(KEY_EXPIRES, 0L));
        token.setRefreshToken(sp.getString(KEY_REFRESH, ""));
        token.setUid(sp.getString(KEY_UID, ""));
        return token;
    }

    public static String getAccessToken(Context context) {
        return sp(context).getString(KEY_TOKEN, "");
    }

    public static String getRefreshToken(Context context) {
        return sp(context).getString(KEY_REFRESH, "");
    }

    public static String getUid(Context context) {
        return sp(context).getString(KEY_UID, "");
    }

    public static void saveUserName(Context context, String name) {
        sp(context).edit().putString(KEY_USER_NAME, name).commit();
    }

    public static boolean isLoggedIn(Context context) {
        Oauth2AccessToken token = readAccessToken(context);
        // No saved token, or one whose session is no longer valid, counts as signed out.
        return token != null && token.isSessionValid();
    }

    public static boolean saveUserInfo(Context context, String json) {
        return sp(context).edit().putString(KEY_USER_INFO, json)
                .putLong(KEY_USERINFO_UPDATE_TIME, System.currentTimeMillis()).commit();
    }

    public static SinaWeiboUser getUserInfo(Context context) {
        return parseUserInfo(sp(context).getString(KEY_USER_INFO, null));
    }

    /** period in seconds; a user never fetched counts as expired. */
    public static boolean isUserInfoExpired(Context context, long period) {
        long age = System.currentTimeMillis() - sp(context).getLong(KEY_USERINFO_UPDATE_TIME, 0L);
        // With a period of 3600, a user saved two hours ago has an age of 7,200,000 ms, above
        // 3,600,000, so it is expired; a never-saved user's age equals the current time, and a
        // future save time gives a negative age, both expired.
        return age < 0 || age > period * 1000L;
    }

    public static SinaWeiboUser parseUserInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            SinaWeiboUser user = new SinaWeiboUser();
            // optString falls back only when the key is missing, so idstr wins over id and
            // avatar_large over profile_image_url; a missing key with no fallback gives "".
            user.id = jo.optString("idstr", jo.optString("id"));
            user.screenName = jo.optString("screen_name");
            user.avatarUrl = jo.optString("avatar_large", jo.optString("profile_image_url"));
            user.json = json;
            return user;
        } catch (Exception e) {
            SNSLog.error(e.toString());
            return null;
        }
    }

    public static void clear(Context context) {
        sp(context).edit().clear().commit();
    }
}
