package com.renvozo.library.analytics.sdk.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

/**
 * Permission Checking Api 23+
 */
public class PermissionChecker {

    /**
     * A wrap API of {@link Context#checkPermission(String, int, int)}; if API < M always returns
     * {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @param context    pass current context
     * @param permission which permission to check
     * @return {@link Context#checkPermission(String, int, int)}
     */
    public static int checkPermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException("permission is null");
        }

        // Below Marshmallow permissions are granted at install time, so no runtime check is made.
        int result = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ? PackageManager.PERMISSION_GRANTED
                : context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        return result;
    }
}
