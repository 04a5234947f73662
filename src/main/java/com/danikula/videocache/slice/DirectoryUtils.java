/*
 * Creates a directory and its parents when missing, or throws IOException; the last check allows
 * for it appearing concurrently.
 */
package com.danikula.videocache.slice;

import java.io.File;
import java.io.IOException;

public class DirectoryUtils {

    public static void ensureDirectory(File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Can't create directory " + directory);
        }
    }
}
