/*
 * Adapts the byte-count callbacks of FileDownloadCallback to the download form by reordering
 * arguments; the start time and elapsed times are dropped, and failures pass through unchanged.
 */
package com.renvozo.http.client.callback;

import com.renvozo.http.HttpRequest;
import com.renvozo.http.core.callback.FileDownloadCallback;

/**
 * A {@link FileDownloadCallback} reporting in the download form: {@code total} is the file's
 * length, {@code pos} the length of this answer (the file's length, as downloads start from the
 * beginning) and {@code bytes} the bytes written so far, so a caller's position is
 * {@code total - pos + bytes}.
 */
public abstract class FileDownloadHandler extends FileDownloadCallback {

    public FileDownloadHandler(String path) {
        super(path);
    }

    public abstract void onDownloadStart(long pos, long total);

    public abstract void onDownloadProgress(long total, long pos, long bytes);

    public abstract void onDownloadSuccess(long total, long pos, long bytes);

    public abstract void onDownloadFailure(HttpRequest sender, int errorCode, Exception ex);

    @Override
    public void onStart(long total, long startTime) {
        // total comes from the body's content length and is -1 when there is no body, so pos and
        // total are then both -1.
        onDownloadStart(total, total);
    }

    @Override
    public void onProgress(long written, long total, long elapsed) {
        // With total 5000 after 2000 bytes this reports (5000, 5000, 2000), a position of 5000 -
        // 5000 + 2000 = 2000.
        onDownloadProgress(total, total, written);
    }

    @Override
    public void onSuccess(long written, long total, long elapsed) {
        onDownloadSuccess(total, total, written);
    }

    @Override
    public void onFailure(HttpRequest request, int code, Exception e) {
        onDownloadFailure(request, code, e);
    }
}
