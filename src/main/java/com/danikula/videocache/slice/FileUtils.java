/*
 * Deletes a file by first renaming it to its path plus the current milliseconds and then deleting
 * the renamed file. Returns false for a null or absent file.
 */
package com.danikula.videocache.slice;

import java.io.File;

public class FileUtils {
    public static boolean deleteFile(File file) {
        if (file != null && file.exists()) {
            File tempFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(tempFile);
            return tempFile.delete();
        }
        return false;
    }
}
