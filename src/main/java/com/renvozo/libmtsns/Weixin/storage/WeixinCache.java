/*
 * Persists Weixin login state (token, open id, auth code and the raw user-info JSON) in one
 * SharedPreferences file through SpUtils, and parses that JSON into WeixinUserInfo. Saving user
 * info also stamps the save time. isUserInfoExpired compares that stamp with a period in seconds
 * to tell whether the cached info is older than the period.
 */
package com.renvozo.libmtsns.Weixin.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.libmtsns.Weixin.model.WeixinUserInfo;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.renvozo.libmtsns.framwork.util.SpUtils;

import org.json.JSONObject;

public class WeixinCache {

    private static final String DATA_BASE = "com_weixin_sdk_android";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_OPENID = "open_id";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_AUTH_CODE = "auth_code";
    private static final String KEY_USERINFO_UPDATE_TIME = "USERINFO_UPDATE_TIME";

    public static String getToken(Context context) {
        SharedPreferences sp = SpUtils.getPreferences(context, DATA_BASE, Context.MODE_APPEND);
        // Returns an empty string, not null, when no token was saved. The open id and auth code
        // getters follow the same rule.
        return sp.getString(KEY_TOKEN, "");
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences sp = SpUtils.getPreferences(context, DATA_BASE, Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_TOKEN, token);
        edit.commit();
    }

    public static String getOpenId(Context context) {
        SharedPreferences sp = SpUtils.getPreferences(context, DATA_BASE, Context.MODE_APPEND);
        return sp.getString(KEY_OPENID, "");
    }

    public static void saveOpenId(Context context, String uid) {
        SharedPreferences sp = SpUtils.getPreferences(context, DATA_BASE, Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_OPENID, uid);
        edit.commit();
    }

    public static WeixinUserInfo getUserInfo(Context context) {
        SharedPreferences sp = SpUtils.getPreferences(context, DATA_BASE, Context.MODE_APPEND);
        // A missing entry reads as null, which parseUserInfo turns into a null result.
        return parseUserInfo(sp.getString(KEY_USER_INFO, null));
    }

    public static boolean saveUserInfo(Context context, String json) {
        SharedPreferences sp = SpUtils.getPreferences(context, DATA_BASE, Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_USER_INFO, json);
        // The timestamp is written in the same commit as the JSON, so the expiry check measures
        // from this save.
        edit.putLong(KEY_USERINFO_UPDATE_TIME, System.currentTimeMillis());
        return edit.commit();
    }

    public static String getAuthCode(Context context) {
        SharedPreferences sp = SpUtils.getPreferences(context, DATA_BASE, Context.MODE_APPEND);
        return sp.getString(KEY_AUTH_CODE, "");
    }

    public static void saveAuthCode(Context context, String authCode) {
        SharedPreferences sp = SpUtils.getPreferences(context, DATA_BASE, Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_AUTH_CODE, authCode);
        edit.commit();
    }

    public static boolean isUserInfoExpired(Context context, long period) {
        SharedPreferences sp = SpUtils.getPreferences(context, DATA_BASE, Context.MODE_APPEND);
        // The stamp is 0 when user info was never saved. The elapsed time is then the whole clock
        // value, which counts as expired for any realistic period.
        long lastUpdateTime = sp.getLong(KEY_USERINFO_UPDATE_TIME, 0L);
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime < 0) {
            // 时间戳异常（晚于当前时间），重置并视为已过期
            sp.edit().putLong(KEY_USERINFO_UPDATE_TIME, System.currentTimeMillis()).commit();
            return true;
        } else if (currentTime - lastUpdateTime > period * 1000L) {
            return true;
        }
        return false;
    }

    public static WeixinUserInfo parseUserInfo(String json) {
        WeixinUserInfo userInfo = null;
        if (!TextUtils.isEmpty(json)) {
            // Fields go into a separate object that is published only after the whole block
            // succeeds. A malformed string therefore gives null rather than a half-filled result.
            WeixinUserInfo parsed = new WeixinUserInfo();
            try {
                JSONObject jo = new JSONObject(json);
                // optString yields an empty string for a missing key, so within this block only
                // the JSONObject constructor throws on bad input.
                parsed.nickname = jo.optString("nickname");
                // A missing sex defaults to 1 and gives "1". Any other number, 0 included, gives
                // "2".
                parsed.sex = jo.optInt("sex", 1) == 1 ? "1" : "2";
                parsed.province = jo.optString("province");
                parsed.city = jo.optString("city");
                parsed.country = jo.optString("country");
                parsed.headImgUrl = jo.optString("headimgurl");
                parsed.json = json;
                userInfo = parsed;
            } catch (Exception e) {
                SNSLog.error(e.toString());
            }

        }
        return userInfo;
    }
}
