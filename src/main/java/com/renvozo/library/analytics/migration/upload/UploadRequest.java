/*
 * Carries the settings for uploading old analytics data and passes itself to MigrateDbUploader,
 * which reads them through the getters. shouldSkipUpload asks MigrateDbUploader whether an earlier
 * upload already completed. upload runs the database upload on the calling thread. A ValueStore
 * created over this request supplies the stored uid and last upload time.
 */
package com.renvozo.library.analytics.migration.upload;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.renvozo.library.analytics.storage.kv.ValueStore;
import com.renvozo.library.analytics.migrate.upload.MigrateDbUploader;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.http.HttpClient;
import com.renvozo.library.analytics.sdk.storage.StorageManager;

public class UploadRequest {
    private final Context context;
    private final String appKey;
    private final String appToken;
    private final String deviceId;
    private final String channel;
    private final ValueStore storage;
    private final int priority;
    private final boolean enabled;
    private final boolean testMode;
    private final HttpClient config;
    private final int retryCount;

    /**
     * 初始化上传参数
     *
     * @param context  上下文
     * @param appKey   AppKey
     * @param enabled  是否可上传
     * @param testMode 是否测试环境
     * @param config   网络
     */
    public UploadRequest(Context context, String appKey, String deviceId, String channel, int priority,
                         boolean enabled, boolean testMode, HttpClient config,
                         String appToken,
                         int retryCount
    ) {
        this.context = context;
        this.appKey = appKey;
        this.appToken = appToken;
        this.deviceId = deviceId;
        this.channel = channel;
        this.priority = priority;
        this.enabled = enabled;
        this.testMode = testMode;
        this.config = config;
        this.retryCount = retryCount;

        // Created for each request; getUid and getLastUploadTime read through it.
        this.storage = new ValueStore(this);
    }

    /**
     * 判断是否无需上传旧数据
     *
     * @param context 上下文
     * @return true表示老数据无需上传
     */
    public static boolean shouldSkipUpload(AnalyticsContext context) {
        // A new StorageManager over the context is created on each call.
        StorageManager storage = new StorageManager(context);
        return MigrateDbUploader.isUploadComplete(storage);
    }


    @WorkerThread
    public void upload() {
        // 开始上报老数据
        MigrateDbUploader dbUploader = new MigrateDbUploader(this);
        // Blocks until MigrateDbUploader.uploadOldData returns, so it must run off the main thread
        // as the annotation states.
        dbUploader.uploadOldData();// 上报SQLLITE数据库的文件
    }

    /**
     * @return 是否可以上传。
     */
    public boolean isEnabled() {
        return enabled;
    }

    public HttpClient getConfig() {
        return config;
    }

    public boolean shouldRetry() {
        // Returns false whatever retryCount holds.
        return false;
    }

    public Context getContext() {
        return context;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getAppToken() {
        return appToken;
    }


    public String getUid() {
        // Falls back to the placeholder when no uid is stored.
        return storage.getString("uid", UploadConstants.PLACEHOLDER);
    }

    public long getLastUploadTime() {
        // Defaults to 0 when no value is stored.
        return storage.getLong("last_upload_data_time", 0L);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public int getPriority() {
        return priority;
    }

    public String getUploadUrl() {
        // testMode selects the test host; otherwise the production host is used.
        if (testMode) {
            return "http://test.stat.example/plain";
        } else {
            return "https://stat.example/plain";
        }
    }
}
