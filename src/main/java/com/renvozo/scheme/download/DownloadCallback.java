/*
 * Downloader calls this only after the enqueue succeeds, never on failure.
 */
package com.renvozo.scheme.download;

/**
 * Told when an app's installer download has been handed to the system's download manager.
 */
public interface DownloadCallback {

    void onDownloadStarted(String url, String filePath);
}
