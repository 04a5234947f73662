/*
 * Chooses paths for heap dumps. They go in an hprof folder under the external cache directory, or
 * under the internal cache when there is no external one. Each file is named by the current time
 * in milliseconds plus .hprof. createFile makes the folder and the empty file before a dump is
 * written.
 */
package com.renvozo.meipaimv.util.watchdog.hprof;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;

import java.io.File;
import java.io.IOException;

/**
 * Where heap dumps go: one folder in the app's cache, a file a dump named by its time.
 */
public final class HprofFileManager {

    private HprofFileManager() {
    }

    public static String getHprofDir() {
        Context context = BaseApplication.getApplication();
        File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(cache, "hprof").getAbsolutePath();
    }

    public static String getHprofFilePath() {
        // Two calls in the same millisecond give the same path. createFile then returns false for
        // the second one.
        return new File(getHprofDir(), System.currentTimeMillis() + ".hprof").getAbsolutePath();
    }

    /** Creates the file and its folder; false when it could not be made. */
    public static boolean createFile(String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        try {
            // The file is created only once the folder exists or has just been made. createNewFile
            // returns false if the file already exists.
            return (dir == null || dir.isDirectory() || dir.mkdirs()) && file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
