package com.renvozo.library.account.util;

import android.text.TextUtils;

import com.renvozo.secret.MtSecret;

public class SecretEncoder {

    /**
     * Returns null for an empty key or when MtSecret throws, so callers must handle null.
     */
    public static String encode(String key, boolean isAddKeyAfter) {
        String encodeKey = null;
        if (!TextUtils.isEmpty(key)) {
            try {
                encodeKey = MtSecret.ToolMtEncode(key, isAddKeyAfter);
            } catch (Exception e) {
                AccountSdkLog.error(e.toString());
            }
        }
        return encodeKey;
    }
}
