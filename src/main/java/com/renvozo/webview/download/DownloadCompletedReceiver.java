/*
 * Finishes downloads started by DownloadHelper when DownloadManager broadcasts a completion. The
 * broadcast's download id is looked up in DownloadHelper's shared static maps, and ids not found
 * there are ignored. Both map entries are removed before the outcome is checked, so each id is
 * handled once, and a failed download also frees its URL for another downloadApp call. The saved
 * path is used only when DownloadManager reports the id as successful: an APK path goes to
 * MediaUtils.installApk, and any other file is media-scanned and its location shown in a toast.
 */
package com.renvozo.webview.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.renvozo.library.util.app.MediaUtils;
import com.renvozo.webview.ResourceIds;
import com.renvozo.webview.utils.WebViewUtils;

public class DownloadCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // A missing extra yields -1, which then matches only if that id is present in
            // downloadUrls.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (DownloadHelper.downloadUrls != null && DownloadHelper.downloadUrls.containsKey(downloadId)) {
                DownloadHelper.downloadUrls.remove(downloadId);

                if (DownloadHelper.downloadPaths != null) {
                    String downloadPath = DownloadHelper.downloadPaths.get(downloadId);
                    DownloadHelper.downloadPaths.remove(downloadId);
                    if (downloadPath != null && isDownloadSuccessful(context, downloadId)) {
                        if (WebViewUtils.isApkUrl(downloadPath)) {
                            MediaUtils.installApk(downloadPath);
                        } else {
                            WebViewUtils.scanMediaFile(downloadPath);
                            WebViewUtils.showToast(context.getString(ResourceIds.StringResources.meitu_webview_pic_save_at)
                                    + " " + downloadPath);
                        }
                    }
                }
            }
        }
    }

    private static boolean isDownloadSuccessful(Context context, long downloadId) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // With no service available the download counts as failed, so nothing is installed or
        // scanned.
        if (manager == null) {
            return false;
        }
        // The query filters by both id and SUCCESSFUL status, so a row exists only if this
        // download succeeded; moveToFirst is the whole test, and finally closes the cursor on
        // every path.
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId)
                .setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL));
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

}
