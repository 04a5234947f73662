/*
 * Maps a platform value string back to one of four AccountSdkPlatform constants by comparing it
 * with each constant's getValue().
 */
package com.renvozo.meipaimv.account.utils;

import android.support.annotation.Nullable;

import com.renvozo.library.account.bean.AccountSdkPlatform;

public class PlatformResolver {

    @Nullable
    public static AccountSdkPlatform fromValue(String value) {
        // equals is called on the constant's value, so a null input matches nothing and, like any
        // unknown string, returns null.
        if (AccountSdkPlatform.SINA.getValue().equals(value)) {
            return AccountSdkPlatform.SINA;
        } else if (AccountSdkPlatform.FACEBOOK.getValue().equals(value)) {
            return AccountSdkPlatform.FACEBOOK;
        } else if (AccountSdkPlatform.WECHAT.getValue().equals(value)) {
            return AccountSdkPlatform.WECHAT;
        } else if (AccountSdkPlatform.QQ.getValue().equals(value)) {
            return AccountSdkPlatform.QQ;
        }
        return null;
    }
}
