/*
 * Defines the upload entry points and the builder that assembles an uploader. UploadBuilder
 * collects settings, creates a FileUploader, gives it a ReportConfig built from the application
 * and a ConfigProvider, and copies the remaining flags and executor onto it. Callers then pass log
 * data through uploadJson or upload. Subclasses run the work through executeTask, which uses the
 * builder's executor when one was set and TaskExecutor otherwise. Progress and outcome reach the
 * caller through UploadCallback.
 */
package com.renvozo.library.optimus.apm;

import android.app.Application;
import android.content.Context;

import com.renvozo.library.optimus.apm.record.UploadRecord;
import com.renvozo.library.optimus.apm.util.TaskExecutor;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public abstract class BaseUploader {

    /**
     * Read by the upload work, which FileUploader passes to batch building; set it through
     * setNetworkListening so that receiver registration goes with it.
     */
    protected boolean networkListening = false;
    /**
     * When false, FileUploader fails an upload that ends with no file entries instead of sending
     * it.
     */
    protected boolean allowNoFiles = true;
    protected ReportConfig config;
    protected String appId;
    /**
     * Optional pool from the builder; null means tasks fall back to TaskExecutor.
     */
    private ExecutorService executor;

    public ReportConfig getConfig() {
        return this.config;
    }

    /**
     * A null context leaves the flag unchanged. Turning listening on registers
     * ConnectStateReceiver with the application context; turning it off only clears the flag and
     * unregisters nothing.
     */
    public void setNetworkListening(final Context context, boolean listening) {
        if (context == null) {
            return;
        }
        this.networkListening = listening;
        if (this.networkListening) {
            ConnectStateReceiver.register(context.getApplicationContext());
        }
    }

    protected void executeTask(final Runnable task) {
        if (this.executor != null) {
            this.executor.execute(task);
        } else {
            TaskExecutor.execute(task);
        }
    }

    public void setAppId(final String id) {
        this.appId = id;
    }

    /**
     * Null JSON is replaced by an empty object, so the body passed on is the bytes of "{}". The
     * bytes come from String.getBytes() with the platform default charset.
     */
    public void uploadJson(final String tag, final JSONObject jSon, final List<UploadRecord> files,
        final UploadCallback callback) {
        JSONObject jsonData = jSon;
        if (jsonData == null) {
            jsonData = new JSONObject();
        }
        byte[] data = jsonData.toString().getBytes();
        this.upload(tag, data, files, callback);
    }

    public abstract void upload(final String logType, final byte[] logInfo, final List<UploadRecord> files,
        final UploadCallback callback);

    public void setAllowNoFiles(final boolean b) {
        this.allowNoFiles = b;
    }

    /**
     * In FileUploader, onStart comes first, onFilesReady follows file collection, and onProgress
     * comes before the payload is built; cancellation can stop the sequence at any of these
     * points.
     */
    public interface UploadCallback {

        void onStart();

        void onProgress(final int recordCount, final int fileInfoCount);

        void onFilesReady(List<UploadRecord> records);

        void onFinish(boolean success, final UploadResult result);
    }

    /**
     * Defaults are network listening off, empty file lists allowed, and no custom URL or executor.
     */
    public static class UploadBuilder {

        private boolean networkListening = false;
        private boolean allowNoFiles = true;
        private String appId;
        private ConfigProvider configProvider;
        private Application application;
        private String customUploadUrl;
        private ExecutorService executor;

        public UploadBuilder(final Application application) {
            this.application = application;
        }

        public UploadBuilder setNetworkListening(final boolean listening) {
            this.networkListening = listening;
            return this;
        }

        public UploadBuilder setAllowNoFiles(final boolean allow) {
            this.allowNoFiles = allow;
            return this;
        }

        public UploadBuilder setAppId(final String id) {
            this.appId = id;
            return this;
        }

        public UploadBuilder setConfigProvider(final ConfigProvider provider) {
            this.configProvider = provider;
            return this;
        }

        public UploadBuilder setCustomUploadUrl(final String url) {
            this.customUploadUrl = url;
            return this;
        }

        public UploadBuilder setExecutor(final ExecutorService executorService) {
            this.executor = executorService;
            return this;
        }

        /**
         * Always produces a FileUploader, whose constructor loads the native libraries. When no
         * ConfigProvider was given, ConfigProvider.create supplies one. The config must exist
         * before setUploadUrl runs; a null custom URL makes ReportConfig fall back to its default
         * URL. The application also serves as the Context for receiver registration.
         */
        public BaseUploader build() {
            BaseUploader uploader = new FileUploader(this.application);
            if (this.configProvider == null) {
                this.configProvider = ConfigProvider.create(this.application);
            }
            uploader.config = new ReportConfig(this.application, this.configProvider);
            uploader.config.setUploadUrl(this.customUploadUrl);
            uploader.setAppId(this.appId);
            uploader.setNetworkListening(this.application, this.networkListening);
            uploader.setAllowNoFiles(this.allowNoFiles);
            uploader.executor = this.executor;
            return uploader;
        }
    }
}
