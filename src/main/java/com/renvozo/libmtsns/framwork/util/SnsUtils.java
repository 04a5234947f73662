/*
 * Static helpers for platform keys, the app's package and string resources, and installed-package
 * checks.
 */
package com.renvozo.libmtsns.framwork.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class SnsUtils {

    private SnsUtils() {
    }

    /** A platform and its config share one key: their package. */
    public static String getPlatformKey(Class<?> platformClass) {
        // Classes in the same package get the same key; for example, a Tencent platform and
        // PlatformTencentConfig match.
        return platformClass == null ? null : platformClass.getPackage().getName();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The app's string of that name, or "" when there is none. */
    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, which maps to "".
        return id == 0 ? "" : context.getString(id);
    }

    /** 1 when the package is installed, 0 otherwise. */
    public static int isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra info; only NameNotFoundException reports absence, and
            // other exceptions propagate.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
