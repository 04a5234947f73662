/*
 * Both helpers treat an empty or null path, a missing file and a directory alike: nothing is
 * deleted and the length is 0.
 */
package com.renvozo.download.http.resume;

import android.text.TextUtils;

import java.io.File;

/**
 * File look-ups of the resumed downloads.
 */
public final class FileHelper {

    private FileHelper() {
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Also false when delete itself fails; directories are never removed.
        return file.isFile() && file.delete();
    }

    /**
     * 0 when the file does not exist.
     */
    public static long getFileLength(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0L;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0L;
    }
}
