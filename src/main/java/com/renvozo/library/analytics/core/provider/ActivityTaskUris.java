/*
 * Builds content URIs for the activity task provider, whose authority is the package name plus a
 * fixed suffix, computed on first use and cached.
 */
package com.renvozo.library.analytics.core.provider;

import android.content.Context;

/**
 * 用于构建activity任务provider的Uri
 */

public final class ActivityTaskUris {

    private static String authority;

    static String getAuthority(Context context) {
        if (authority != null) {
            return authority;
        } else {
            authority = context.getPackageName() + ".analytics.activityTaskProvider";
            return authority;
        }
    }

    public static String buildUri(Context context, String path) {
        return String.format("content://%s/%s", getAuthority(context), path);
    }

}
