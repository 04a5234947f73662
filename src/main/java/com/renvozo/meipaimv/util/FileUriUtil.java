/*
 * Builds a shareable Uri for a file. From Android N on it goes through the app's FileProvider,
 * whose authority is the application id plus ".fileprovider"; before that it is a plain file Uri.
 * Also exposes the external storage root path.
 */
package com.renvozo.meipaimv.util;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.renvozo.meipaimv.util.debug.DebugFlags;

import java.io.File;

public class FileUriUtil {
    public static String externalStoragePath = "/sdcard/";

    static {
        // Replaces the hard-coded default with the device's real external storage path and keeps
        // the trailing slash.
        externalStoragePath = Environment.getExternalStorageDirectory().getPath() + "/";
    }

    private static String className = FileUriUtil.class.getName();

    public static Uri getFileUri(Application application, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(application, DebugFlags.getApplicationId().concat(".fileprovider"), file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
