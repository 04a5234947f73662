/*
 * Reads the running app's own package through the package manager on every call, with no caching,
 * and hands a package file to the system installer.
 */
package com.renvozo.library.util.app;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import java.io.File;

/**
 * Facts of the running app's package (version, manifest meta-data) and installing a downloaded
 * package.
 */
public final class MediaUtils {

    private MediaUtils() {
    }

    /**
     * Shared lookup for the version getters; null when the own package cannot be found, which they
     * map to 0 or an empty string.
     */
    private static PackageInfo packageInfo() {
        try {
            return BaseApplication.getApplication().getPackageManager()
                    .getPackageInfo(BaseApplication.getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** The application's meta-data value under the key, as text; null when absent. */
    public static String getMetaData(String key) {
        try {
            ApplicationInfo info = BaseApplication.getApplication().getPackageManager().getApplicationInfo(
                    BaseApplication.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.get returns any type, so an integer meta-data 5 becomes the text 5; a missing
            // key or meta-data block gives null.
            Object value = metaData != null ? metaData.get(key) : null;
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Opens the system installer on the package file; false when there is no file or installer. */
    public static boolean installApk(String path) {
        // Checks that the file exists first, so a bad path returns false without starting
        // anything.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The Android package MIME type is what makes the installer handle the file.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Needed because the application context, not an Activity, starts the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A missing installer or a rejected file URI throws a RuntimeException, which is answered
        // with false.
        try {
            BaseApplication.getApplication().startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
