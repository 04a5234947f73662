/*
 * Starts image saves and APK downloads through DownloadManager, and records each queued request id
 * in two static maps: id to source URL and id to local file path. DownloadCompletedReceiver reads
 * and clears these maps when the download completes. saveImage writes to a path from
 * CameraFileUtils and hides the request from the downloads UI. downloadApp writes into the public
 * Downloads folder with a completion notification, and refuses a URL already present in
 * downloadUrls. Both return false when the request cannot be started, after a failure toast if the
 * enqueue step threw, and return true once it is queued.
 */
package com.renvozo.webview.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.scheme.download.DownloadCallback;
import com.renvozo.library.util.storage.StorageUtils;
import com.renvozo.webview.ResourceIds;
import com.renvozo.webview.utils.CameraFileUtils;
import com.renvozo.webview.utils.WebViewUtils;

import java.io.File;
import java.util.HashMap;

public class DownloadHelper {

    /**
     * An entry lives from enqueue until the completion broadcast for its id; while it exists,
     * downloadApp treats that URL as in progress.
     */
    protected static HashMap<Long, String> downloadUrls = new HashMap<>();//download url map
    protected static HashMap<Long, String> downloadPaths = new HashMap<>();//download apk/image local path map

    private static String prepareApkName(Context context, String url) {
        // The name comes from the URL, so a URL ending in /app.apk gives app.apk.
        String fileName = URLUtil.guessFileName(url, null, null);
        if (fileName == null) {
            fileName = "application.apk";
        }
        String fileLocation = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName;
        File fileObj = new File(fileLocation);
        // An existing file with that name is deleted before the download is queued; the delete
        // result is only logged, and the name is returned either way.
        if (fileObj.exists()) {
            boolean result = fileObj.delete();
            WebViewUtils.logError("DownloadHelper", fileName + " apk file exist, delete it, result: " + result);
        }
        return fileName;
    }

    public static boolean saveImage(final String url) {
        if (TextUtils.isEmpty(url)) {
            WebViewUtils.logError("DownloadHelper", "download url is null or length = 0");
            return false;
        }
        if (!StorageUtils.isSdCardWritable()) {
            WebViewUtils.logError("DownloadHelper", "SD Card can not Write");
            return false;
        }
        Context context = BaseApplication.getApplication();
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            // The same path is stored in downloadPaths, so the receiver scans exactly this file.
            File saveFile = new File(CameraFileUtils.getCameraSavePathWithName(url));
            request.setDestinationUri(Uri.fromFile(saveFile));
            request.setVisibleInDownloadsUi(false);
            // The MIME type comes from the URL's extension: photo.jpg gives image/jpeg, and an
            // unknown extension gives null.
            request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));
            request.allowScanningByMediaScanner();
            // Map entries are written only after enqueue returns, so a throw leaves no id behind.
            long requestId = downloadManager.enqueue(request);
            downloadUrls.put(requestId, url);
            downloadPaths.put(requestId, saveFile.getPath());
            WebViewUtils.logInfo("DownloadHelper", "start save image: " + url);
            WebViewUtils.showToast(context
                    .getString(ResourceIds.StringResources.meitu_webview_saving));
        } catch (Exception e) {
            e.printStackTrace();
            WebViewUtils.showToast(context.getString(ResourceIds.StringResources.meitu_webview_download_failed));
            return false;
        }
        return true;
    }

    public static boolean downloadApp(final String url, DownloadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            WebViewUtils.logError("DownloadHelper", "download url is null or length = 0");
            return false;
        }

        //if the url is downloading, then return false
        if (downloadUrls.containsValue(url)) {
            WebViewUtils.logError("DownloadHelper", "file is downloading! so return. " + url);
            return false;
        }
        // Fails when external storage is not writable or the Downloads directory cannot be
        // created.
        if (!ensureDirectory(Environment.DIRECTORY_DOWNLOADS)) {
            return false;
        }
        Context context = BaseApplication.getApplication();
        // Runs before the try, so an existing APK with this name is removed even if the enqueue
        // below then fails.
        String openName = prepareApkName(context, url);
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            request.setTitle(openName);
            request.setMimeType("application/vnd.android.package-archive");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, openName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            long requestId = downloadManager.enqueue(request);
            downloadUrls.put(requestId, url);
            // The stored path is built from the same directory and file name given to
            // setDestinationInExternalPublicDir, so the receiver looks for the file where the
            // request puts it.
            String dirPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getPath();
            String filePath = dirPath + File.separator + openName;
            downloadPaths.put(requestId, filePath);
            WebViewUtils.logInfo("DownloadHelper", "start download app: " + url);
            WebViewUtils.showToast(context
                    .getString(ResourceIds.StringResources.meitu_webview_start_download) + openName);
            // callback is optional, and it receives the URL and local path only after the request
            // is queued.
            if (callback != null) {
                callback.onDownloadStarted(url, filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            WebViewUtils.showToast(context.getString(ResourceIds.StringResources.meitu_webview_download_failed));
            return false;
        }
        return true;
    }

    /**
     * 保证目录存在
     */
    private static boolean ensureDirectory(final String type) {
        if (StorageUtils.isSdCardWritable()) {
            File directory = Environment
                    .getExternalStoragePublicDirectory(type);

            // An existing directory passes; otherwise mkdirs decides, and it returns false when
            // the path exists as a plain file.
            return (directory.exists() && directory.isDirectory()) ||
                    (directory.mkdirs());
        }
        return false;
    }
}
