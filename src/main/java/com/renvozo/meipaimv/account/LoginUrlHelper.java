/*
 * Appends a fixed login-support marker to a non-empty string; null or empty input comes back
 * unchanged.
 */
package com.renvozo.meipaimv.account;

import android.text.TextUtils;

public class LoginUrlHelper {

    public static String appendOpenAppLoginFlag(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url + " MeituWebViewSupportOpenAppLogin";
        }
        return url;
    }


}
