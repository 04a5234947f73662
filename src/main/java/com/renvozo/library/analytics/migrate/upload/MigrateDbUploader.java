/*
 * Uploads the old stores' database file to the collector as a single encoded packet. uploadOldData
 * reads the whole file into memory, wraps it with DataSecurity.encodePacket using the request's
 * app key, device id, channel and priority, then posts it up to the retry count. The file is
 * deleted after the first 200 response. isUploadComplete checks only whether that file still
 * exists, so a deleted file stops further uploads.
 */
package com.renvozo.library.analytics.migrate.upload;

import android.content.Context;

import com.renvozo.library.analytics.migration.security.DataSecurity;
import com.renvozo.library.analytics.migration.upload.UploadRequest;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.deviceinfo.IoUtil;
import com.renvozo.library.analytics.sdk.http.HttpClient;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.storage.StorageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads the old stores' database ("analytics_<appKey>.db") as one packet and deletes it once the
 * server took it.
 */
public final class MigrateDbUploader {

    private final UploadRequest request;

    public MigrateDbUploader(UploadRequest request) {
        this.request = request;
    }

    /**
     * The path comes from Context.getDatabasePath, so the file sits in the app's default database
     * folder.
     */
    static File oldDatabase(Context context, String appKey) {
        return context.getDatabasePath("analytics_" + appKey + ".db");
    }

    /**
     * Complete when there is no old database left.
     */
    public static boolean isUploadComplete(StorageManager storage) {
        // Reads the app context and key from the process-wide AnalyticsContext, so that context
        // must have been built before this is called.
        AnalyticsContext context = AnalyticsContext.getInstance();
        return !oldDatabase(context.getAppContext(), context.getAppKey()).exists();
    }

    public void uploadOldData() {
        if (!request.isEnabled()) {
            return;
        }
        File file = oldDatabase(request.getContext(), request.getAppKey());
        byte[] data;
        try {
            // A missing file surfaces here as FileNotFoundException, which is an IOException, so
            // having no old database ends the upload quietly after a log line.
            data = readAll(file);
        } catch (IOException e) {
            Logger.error("MigrateDbUploader", "Failed read old database:" + e.getMessage());
            return;
        }
        byte[] packet = DataSecurity.encodePacket(request.getAppKey(), request.getDeviceId(), request.getChannel(),
                (short) request.getPriority(), 0, data);
        if (packet == null) {
            return;
        }
        // At least one attempt is made; a retry count of 0 or less still posts once, and a count
        // of 3 posts at most three times.
        int attempts = Math.max(1, request.getRetryCount());
        // Attempts follow one another with no delay. If every response is non-200 the file stays,
        // so a later call sends it again.
        for (int i = 0; i < attempts; i++) {
            HttpClient.HttpResponse response = request.getConfig().post(request.getUploadUrl(), packet);
            if (response.getStatusCode() == 200) {
                // A failed delete is only logged. The file then still exists, isUploadComplete
                // stays false, and the same data can be uploaded again.
                if (!file.delete()) {
                    Logger.warn("MigrateDbUploader", "Failed delete old database");
                }
                return;
            }
        }
    }

    /**
     * Copies the whole file into a byte array. Both streams are closed even when the copy fails,
     * and the IOException goes to the caller.
     */
    private static byte[] readAll(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IoUtil.copy(in, out);
            return out.toByteArray();
        } finally {
            IoUtil.closeQuietly(in, out);
        }
    }
}
