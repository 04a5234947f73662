/*
 * Removes the files in one directory, either all of them or those RecorderManager says have
 * expired.
 */
package com.renvozo.mtuploader.util;

import com.renvozo.mtuploader.RecorderManager;

import java.io.File;

/**
 * Deletes the resume records in a directory: all of them, or only the expired ones.
 */
public class RecorderFiles {

    public static void clear(String dir, boolean expiredOnly) {
        File[] files = new File(dir).listFiles();
        // listFiles gives null when the path is missing, isn't a directory or can't be read; then
        // nothing is done.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subdirectories are never touched.
            if (file.isFile() && (!expiredOnly || RecorderManager.isExpired(file))) {
                file.delete();
            }
        }
    }
}
