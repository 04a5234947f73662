/*
 * Queues an APK download with the system DownloadManager, saving it in the app's external
 * Downloads folder. It then shows a toast and hands the expected file path to the callback. It
 * returns false on missing input or on any failure while enqueuing.
 */
package com.renvozo.scheme.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.renvozo.scheme.SchemeResources;
import com.renvozo.scheme.util.SchemeUtils;

import java.io.File;

/**
 * Downloads an app's installer through the system's download manager.
 */
public final class Downloader {

    private static final String TAG = "Downloader";

    /**
     * Static helper only; it cannot be instantiated.
     */
    private Downloader() {
    }

    public static boolean download(Context context, String url, DownloadCallback callback) {
        if (context == null || TextUtils.isEmpty(url)) {
            SchemeUtils.logError(TAG, "download failure, context or url is empty");
            return false;
        }
        String fileName = URLUtil.guessFileName(url, null, "application/vnd.android.package-archive");
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            request.setMimeType("application/vnd.android.package-archive");
            // The path built below uses the same folder and name, so it points at this download's
            // file.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
            // The notification shows while downloading and stays after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadManager.enqueue(request);
            String filePath = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).getPath();
            SchemeUtils.logDebug(TAG, "start download: " + url);
            Toast.makeText(context, context.getString(SchemeResources.StringIds.meitu_scheme_start_download) + fileName,
                    Toast.LENGTH_SHORT).show();
            // Runs only after a successful enqueue, while the file is still being downloaded.
            if (callback != null) {
                callback.onDownloadStarted(url, filePath);
            }
            return true;
        } catch (Exception e) {
            SchemeUtils.logError(TAG, "download failure, " + e);
            Toast.makeText(context, SchemeResources.StringIds.meitu_scheme_download_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
