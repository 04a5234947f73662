/*
 * Static accessors for the device's build fields, read from android.os.Build, and for the app's
 * own version name, read from the package manager.
 */
package com.renvozo.chaos.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceInfo {

    public static final String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns an empty string when the package manager cannot find this package; otherwise returns
     * whatever versionName holds.
     */
    public static final String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // ignore.
        }
        return version;
    }

    public static final String getSdkVersion() {
        // The SDK level is returned as text, so level 28 becomes "28".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static final String getBuildDisplay() {
        return Build.DISPLAY;
    }

    public static final String getProductName() {
        return Build.PRODUCT;
    }
}
