/*
 * Static helpers for the scheme handler. Logging goes through Debug. Installed state and version
 * come from one PackageManager lookup that maps absent packages to null. Launching goes either to
 * the market or to AppUtils.
 */
package com.renvozo.scheme.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.app.AppUtils;

/**
 * Package look-ups, launching and logging for the scheme handler.
 */
public final class SchemeUtils {

    private SchemeUtils() {
    }

    public static void logDebug(String tag, String msg) {
        Debug.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Debug.e(tag, msg);
    }

    /**
     * A null context or an empty name returns null without asking PackageManager; only
     * NameNotFoundException is caught.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * 0 when the package is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info != null ? info.versionCode : 0;
    }

    /**
     * An http(s) url whose path names an installer (.apk).
     */
    public static boolean isDownloadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String path = uri.getPath();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && path != null && path.toLowerCase().endsWith(".apk");
    }

    public static void openMarket(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        // Any installed store app may handle the market URI; with none, the failure is only
        // logged.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed because the context may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logError("SchemeUtils", "no market app: " + e);
        }
    }

    /**
     * Delegates entirely to AppUtils and returns its result unchanged.
     */
    public static boolean launchApp(Context context, String packageName) {
        return AppUtils.launchApp(context, packageName);
    }
}
