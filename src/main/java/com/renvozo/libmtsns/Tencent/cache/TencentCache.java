/*
 * Keeps the signed-in QQ session in a private preferences file. save turns a lifetime given in
 * seconds into an absolute expiry in milliseconds, and getExpiresIn turns it back into whole
 * seconds left. The getters return "" when nothing is saved, and clear removes every key at once.
 */
package com.renvozo.libmtsns.Tencent.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.libmtsns.framwork.util.SpUtils;

/** The signed-in QQ account: token, open id and when the token expires. */
public class TencentCache {
    private static final String DATA_BASE = "com_tencent_sdk_android";

    private static SharedPreferences sp(Context context) {
        return SpUtils.getPreferences(context, DATA_BASE, Context.MODE_PRIVATE);
    }

    /** expiresIn: seconds from now. */
    public static void save(Context context, String token, String expiresIn, String openId) {
        // parseLong runs before commit, so a non-numeric expiresIn throws NumberFormatException
        // and nothing is stored; commit writes synchronously.
        sp(context).edit().putString("token", token).putString("open_id", openId)
                .putLong("expires_time", System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L).commit();
    }

    public static String getAccessToken(Context context) {
        return sp(context).getString("token", "");
    }

    public static String getOpenId(Context context) {
        return sp(context).getString("open_id", "");
    }

    /** Seconds left before the token expires, "0" when it has. */
    public static String getExpiresIn(Context context) {
        // With no saved expiry, the default 0 gives a large negative difference that is clamped to
        // 0. Integer division truncates, so 90,500 ms left gives 90.
        long left = (sp(context).getLong("expires_time", 0L) - System.currentTimeMillis()) / 1000L;
        return String.valueOf(Math.max(left, 0L));
    }

    public static void clear(Context context) {
        sp(context).edit().clear().commit();
    }
}
