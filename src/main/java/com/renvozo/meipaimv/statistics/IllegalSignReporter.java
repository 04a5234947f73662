/*
 * Sends one Umeng event, illegal_sign, carrying the channel, the version code and the signature
 * MD5 of the running package.
 */
package com.renvozo.meipaimv.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 非法安装包的签名数据上报
 */
public abstract class IllegalSignReporter {

    /**
     * 上报非法安装包
     * @param context
     */
    public static final void reportIllegalSign(Context context) {
        // A null context sends nothing.
        if (context != null) {
            try {
                final String channel = AppUtils.getChannel();
                final int versionCode = AppUtils.getVersionCode();
                Map<String, String> keyAndValues = new HashMap<>();
                // An empty channel or MD5 is left out of the map, while the version code is always
                // sent under the key verionCode.
                if (!TextUtils.isEmpty(channel)) {
                    keyAndValues.put("channel", channel);
                }
                keyAndValues.put("verionCode", String.valueOf(versionCode));
                final String md5 = AppUtils.getSignatureMd5();
                if (!TextUtils.isEmpty(md5)) {
                    keyAndValues.put("md5", md5);
                }
                MobclickAgent.onEvent(
                        context,
                        "illegal_sign",
                        keyAndValues);
            } catch (Exception e) {
                Debug.error(e);
            }

        }
    }
}
