/*
 * Clears the Qiniu recorder files kept under the app's external cache directory, removing either
 * all of them or only those older than 48 hours, and logs how long the clearing took.
 */
package com.renvozo.mtuploader;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtuploader.log.MtLogger;
import com.renvozo.mtuploader.util.RecorderFiles;

import java.io.File;
import java.util.Date;

public class RecorderManager {
    /**七牛 recorder 路径*/
    private static final String recorderDir = BaseApplication.getApplication().getExternalCacheDir() + "/QiniuAndroid";

    /**
     * Hands the directory walk to RecorderFiles.clear and logs the elapsed milliseconds;
     * MtUploadService calls it with true on every client registration.
     */
    public static void clearRecorders(final boolean clearExpiredOnly) {
        long start = System.currentTimeMillis();
        RecorderFiles.clear(recorderDir, clearExpiredOnly);
        long finish = System.currentTimeMillis();
        String timeCost = String.valueOf((finish - start));
        MtLogger.log("MtRecorderManager", clearExpiredOnly ? "clear expired recorders cost:" + timeCost : "cleaer all the recorders cost:" + timeCost);
    }

    public static boolean isExpired(File file) {
        // A file counts as expired when it was last modified more than 172,800,000 ms (48 hours)
        // ago; a missing file reports lastModified 0, so it always counts as expired.
        long expiredData = 48 * 60 * 60 * 1000L;
        return file.lastModified() + expiredData < new Date().getTime();
    }
}
