/*
 * Runs each upload as a task on the uploader's executor. The task collects the listed files and
 * lets a RecordBatch turn the records into JSON file entries. DataProcessor then packs device
 * info, log data and the file list into one byte array, which HttpPostTask posts. A CancelToken
 * created for each upload is checked between steps and holds the running step as its delegate, and
 * files returned by collection are deleted after sending.
 */
package com.renvozo.library.optimus.apm;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.optimus.apm.record.RecordBatch;
import com.renvozo.library.optimus.apm.record.UploadRecord;
import com.renvozo.library.optimus.apm.util.FileCollector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FileUploader extends BaseUploader {

    /**
     * Passing the context lets library loading go through ReLinker.
     */
    public FileUploader(final Context context) {
        super();
        DataProcessor.loadLibrariesOnce(context);
    }

    /**
     * A null or empty appId falls back to "apm", which is used as the RecordBatch id.
     */
    private String getAppIdOrDefault() {
        return TextUtils.isEmpty(this.appId) ? "apm" : this.appId;
    }

    @Override
    public void upload(final String logType, final byte[] logInfo, final List<UploadRecord> files,
        final UploadCallback callback) {
        byte[] data = logInfo;
        // Null logInfo becomes an empty array, so the native call receives an empty array instead
        // of null.
        if (data == null) {
            data = "".getBytes();
        }
        final CancelToken cancelToken = new CancelToken();
        final UploadRunnable runnable = new UploadRunnable(cancelToken, logType, data, files, callback);
        this.executeTask(runnable);
    }

    private class UploadRunnable implements Runnable {
        /**
         * Guards sendPayload so that one task sends its payload at most once.
         */
        private boolean finished = false;
        private CancelToken cancelToken;
        private String logType;
        private byte[] payload;
        private List<UploadRecord> files;
        private BaseUploader.UploadCallback callback;

        public UploadRunnable(final CancelToken token, final String tag, final byte[] info,
            final List<UploadRecord> list, final BaseUploader.UploadCallback uploadCallback) {
            this.cancelToken = token;
            this.logType = tag;
            this.payload = info;
            this.files = list;
            this.callback = uploadCallback;
        }

        /**
         * Callback order here is onProgress, only when files were given, then either
         * onFinish(false) or the HTTP send. With allowNoFiles false and no entries, such as the
         * null list from the no-file branch, the upload fails without any request.
         */
        private void sendPayload(final ArrayList<JSONObject> fileJsonList, final CancelToken cancelToken) {
            if (this.finished || cancelToken.isCancelled()) {
                return;
            }
            this.finished = true;
            if (this.files != null && this.callback != null) {
                int jsonCount = 0;
                int fileCount = 0;
                if (this.files != null) {
                    fileCount = this.files.size();
                }
                if (fileJsonList != null) {
                    jsonCount = fileJsonList.size();
                }
                // Arguments are the record count, then the entry count; 3 records that produced 2
                // entries give onProgress(3, 2).
                this.callback.onProgress(fileCount, jsonCount);
            }
            if (!FileUploader.this.allowNoFiles && (fileJsonList == null || fileJsonList.isEmpty())) {
                if (this.callback != null) {
                    final UploadResult uploadResult = new UploadResult();
                    uploadResult.setMessage("upload without file : false");
                    this.callback.onFinish(false, uploadResult);
                }
            } else {
                byte[] data = DataProcessor.process(FileUploader.this.config, this.logType, this.payload, fileJsonList);
                new HttpPostTask().send(FileUploader.this.config, cancelToken, data, this.callback);
            }
        }

        @Override
        public void run() {
            if (this.cancelToken.isCancelled()) {
                return;
            }
            if (this.callback != null) {
                this.callback.onStart();
            }
            if (this.files != null && this.files.size() != 0) {
                // The returned cache files are deleted at the end of this branch.
                List<File> cacheFiles = FileCollector.collect(this.files, true, this.cancelToken);
                if (this.cancelToken.isCancelled()) {
                    return;
                }
                if (this.callback != null) {
                    this.callback.onFilesReady(this.files);
                }
                final RecordBatch batch = new RecordBatch(this.files, FileUploader.this.getAppIdOrDefault());
                // The batch is the delegate while buildFileList runs, and release drops it
                // afterwards.
                this.cancelToken.setDelegate(batch);
                if (!this.cancelToken.isCancelled()) {
                    ArrayList<JSONObject> fileJsonList = batch.buildFileList(FileUploader.this.networkListening);
                    this.cancelToken.release();
                    this.sendPayload(fileJsonList, this.cancelToken);
                }
                // Deletion runs even when cancellation stopped the send, but not when cancellation
                // is seen right after collection, because that path returns early.
                if (cacheFiles != null) {
                    for (int i = 0; i < cacheFiles.size(); i++) {
                        cacheFiles.get(i).delete();
                    }
                }
            } else {
                // With no files the payload goes out with a null entry list, and allowNoFiles
                // decides whether it is sent.
                this.sendPayload(null, this.cancelToken);
            }
        }
    }
}
