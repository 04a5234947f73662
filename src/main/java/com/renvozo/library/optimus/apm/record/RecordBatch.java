/*
 * Sends each record's file through UploadManager.uploadFile and blocks the calling thread until
 * the uploader answers or the timeout passes, then turns the stored file's answer into a report
 * entry. buildFileList walks the records in order, skips missing files, and clears each file's
 * pending mark after its attempt, whether it succeeded or not. Files fail one by one: a failed or
 * timed-out upload only drops that file from the list.
 */
package com.renvozo.library.optimus.apm.record;

import com.renvozo.library.optimus.apm.Cancellable;
import com.renvozo.library.optimus.apm.UploadManager;
import com.renvozo.mtuploader.UploadCallback;
import com.renvozo.mtuploader.bean.MtUploadBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the records' files one by one through the file uploader (upload key = the APM app id)
 * and lists the stored ones as {"type", "name", "key", "hash"} for the report.
 */
public class RecordBatch implements Cancellable {

    /**
     * Upper bound for waiting on one file; a batch of n files can hold its thread up to n times
     * this long.
     */
    private static final long UPLOAD_TIMEOUT_SECONDS = 120;

    private final List<UploadRecord> records;
    private final String appId;
    /**
     * Volatile because it is read on the uploading thread at the top of every loop pass.
     */
    private volatile boolean cancelled = false;

    public RecordBatch(final List<UploadRecord> records, final String appId) {
        this.records = records;
        this.appId = appId;
    }

    public ArrayList<JSONObject> buildFileList(final boolean networkListening) {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (UploadRecord record : records) {
            if (cancelled) {
                break;
            }
            String path = record.getFilePath();
            if (path == null || !new File(path).isFile()) {
                continue;
            }
            JSONObject stored = upload(record, networkListening);
            // Runs after every attempt, so a file stops being pending even when its upload failed.
            UploadManager.removePending(networkListening, path, appId);
            if (stored != null) {
                list.add(stored);
            }
        }
        return list;
    }

    private JSONObject upload(final UploadRecord record, final boolean networkListening) {
        final CountDownLatch done = new CountDownLatch(1);
        // A one-slot array lets the anonymous callback hand the success message back; it stays
        // null on both failure callbacks.
        final String[] answer = new String[1];
        MtUploadBean bean = new MtUploadBean();
        bean.setFile(record.getFilePath());
        bean.setFileType(record.getType());
        bean.setUploadKey(appId);
        bean.setCallback(new UploadCallback() {
            @Override
            public void onUploadSuccess(String id, String message) {
                answer[0] = message;
                done.countDown();
            }

            @Override
            public void onUploadFailed(String id, int code, String message) {
                done.countDown();
            }

            @Override
            public void onRequestFailed(String id, int code, String message) {
                done.countDown();
            }
        });
        UploadManager.uploadFile(networkListening, bean);
        try {
            // countDown happens before await returns, so the message written before it is visible
            // here; a timeout or a failure callback gives null.
            if (!done.await(UPLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS) || answer[0] == null) {
                return null;
            }
            JSONObject response = new JSONObject(answer[0]);
            JSONObject item = new JSONObject();
            item.put("type", record.getType());
            item.put("name", new File(record.getFilePath()).getName());
            // optString yields an empty string for a missing key or hash instead of throwing.
            item.put("key", response.optString("key"));
            item.put("hash", response.optString("hash"));
            return item;
        } catch (InterruptedException | JSONException e) {
            return null;
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
