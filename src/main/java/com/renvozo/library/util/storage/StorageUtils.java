/*
 * Reports whether external storage can be read or written, and picks a directory for app files
 * there, falling back to internal storage.
 */
package com.renvozo.library.util.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The state and place of the external storage.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts for reading, so this can be true while isSdCardWritable is
        // false.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isSdCardWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean canRead() {
        return isSdCardMounted();
    }

    public static boolean canWrite() {
        return isSdCardWritable();
    }

    /** The app's directory on the external storage, or its internal files directory without one. */
    public static String getStoragePath(Context context) {
        // getExternalFilesDir may return null, so the fallback to internal storage covers that
        // case as well as an unwritable card.
        File dir = isSdCardWritable() ? context.getExternalFilesDir(null) : null;
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
