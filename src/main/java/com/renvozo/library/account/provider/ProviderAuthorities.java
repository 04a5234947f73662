/*
 * Builds content provider authority strings by appending a fixed suffix to a package name: the
 * app's own package plus ".accountsdk", or any given package plus ".accountsso".
 */
package com.renvozo.library.account.provider;

import android.content.Context;

public class ProviderAuthorities {
    public static String getAccountSdkAuthority(Context context) {
        String authority = "";
        // A null context yields an empty string instead of an exception.
        if (context != null) {
            StringBuilder stringBuilder = new StringBuilder(context.getPackageName());
            stringBuilder.append('.').append("accountsdk");
            authority = stringBuilder.toString();
        }
        return authority;
    }

    public static String getSsoAuthority(String packageName) {
        // A null packageName makes the StringBuilder constructor throw.
        StringBuilder stringBuilder = new StringBuilder(packageName);
        stringBuilder.append('.').append("accountsso");
        return stringBuilder.toString();
    }
}
