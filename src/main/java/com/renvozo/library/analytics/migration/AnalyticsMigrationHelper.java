/*
 * Uploads data left in an older store once per process, on a background thread, when the lifecycle
 * first starts. onStart sets a once-only flag and checks the context's upload switch, and
 * uploadOldDataIfNeeded returns early when an uploader thread is already recorded or when
 * UploadRequest reports the old data as already uploaded. Otherwise a named thread builds an
 * UploadRequest from the shared AnalyticsContext and the old-store options, then runs it. The
 * oldDataUploader field is set in the thread's constructor and cleared after run finishes, so
 * while it is non-null an upload is in flight.
 */
package com.renvozo.library.analytics.migration;

import com.renvozo.library.analytics.migration.upload.UploadRequest;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.core.store.OldStoreOption;
import com.renvozo.library.analytics.sdk.http.HttpClientFactory;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.util.LifecycleListener;

public class AnalyticsMigrationHelper implements LifecycleListener {
    private boolean uploadStarted = false; // 做一次性调用，防止多次上报
    private OldDataUploader oldDataUploader; // 上报线程

    @Override
    public void onStart() {
        // The flag is set before any work, so even when the upload is skipped or not enabled, later
        // onStart calls never retry.
        if (!uploadStarted) {
            uploadStarted = true;
            AnalyticsContext context = AnalyticsContext.getInstance();
            if (context.isUploadEnabled()) {
                uploadOldDataIfNeeded(context);
            }
        }
    }

    @Override
    public void onStop() {
    }

    // 触发上传老数据
    private void uploadOldDataIfNeeded(AnalyticsContext context) {
        // A non-null field means an uploader thread was constructed and its run has not yet
        // finished.
        if (oldDataUploader != null) {
            // ignore if already started.
            return;
        }
        if (UploadRequest.shouldSkipUpload(context)) {
            Logger.debug("AnalyticsMigrationHelper", "Don't need to upload old data.");
        } else {
            // 老数据迁移上传逻辑
            new OldDataUploader().start();
        }
    }

    // 上报老数据的流程
    private void uploadOldData() {
        AnalyticsContext context = AnalyticsContext.getInstance();
        // Runs on the uploader thread, so the context values, app token and retry count are read
        // at upload time, not when onStart ran.
        OldStoreOption oldStoreOption = context.getStorageOptions().getOldStoreOption(context, false);
        UploadRequest request = new UploadRequest(context.getAppContext(),
                context.getAppKey(),
                context.getAppPassword(),
                context.getRsaKey(),
                context.getEtVersion(),
                context.isSwitchEnabled(Switcher.NETWORK),
                context.isConfigLoaded(),
                HttpClientFactory.create(context),
                oldStoreOption.getAppToken(),
                oldStoreOption.getRetryCount()
        );
        // Blocks this thread until the upload returns.
        request.upload();
    }


    private class OldDataUploader extends Thread {
        private OldDataUploader() {
            super();
            setName("Teemo-OldDataUploader");
            // The outer field is set during construction, before start, so a later check in
            // uploadOldDataIfNeeded sees it even before run begins.
            oldDataUploader = this;
        }

        @Override
        public void run() {
            AnalyticsMigrationHelper.this.uploadOldData();
            // Reached only when uploadOldData returns normally; if it throws, the field stays set
            // and uploadOldDataIfNeeded starts no further uploader.
            oldDataUploader = null;
        }
    }
}
