/*
 * Decides whether a network refresh may run, by testing in order that uploading is enabled, the
 * NETWORK switch is on, INTERNET permission is granted and the network is connected. The first
 * failing check logs its reason under the caller's tag and yields false. Permission lookups go
 * through PermissionChecker, which reports granted below API 23.
 */
package com.renvozo.library.analytics.sdk.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.deviceinfo.DeviceInfo.NetworkInfoUtil;
import com.renvozo.library.analytics.sdk.log.Logger;

public class RefreshGuard {

    /**
     * Throws IllegalArgumentException when permission is null or empty, because PermissionChecker
     * rejects it before asking the system.
     */
    public static int checkPermission(Context context, String permission) {
        return PermissionChecker.checkPermission(context, permission);
    }

    /**
     * 检查是否满足配置的要求。
     *
     * @param context 最上下文信息。
     * @param nameTag TAG.
     * @return 满足配置要求。
     */
    public static boolean canRefresh(AnalyticsContext context, String nameTag) {
        // Starts false, so true is returned only when the final branch is reached.
        boolean result = false;
        if (!context.isUploadEnabled()) {
            Logger.debug(nameTag, "Cancel refresh current isn't main process.");
        } else if (!context.isSwitchEnabled(Switcher.NETWORK)) {
            Logger.debug(nameTag, "Cancel refresh current NETWORK switcher Off.");
        } else if (!hasPermission(context.getAppContext(), "android.permission.INTERNET")) {
            //no permission
            Logger.debug(nameTag, "Cancel refresh current miss net permission.");
        } else if (!NetworkInfoUtil.isNetworkConnected(context.getAppContext())) {
            //network is not connect
            Logger.debug(nameTag, "Cancel refresh current miss network.");
        } else {
            result = true;
        }
        return result;
    }

    public static boolean hasPermission(Context context, String permission) {
        return checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
