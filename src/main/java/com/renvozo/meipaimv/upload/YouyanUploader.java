/*
 * Supplies the upload SDK's configuration: a process name selects the key info, and the remaining
 * settings are fixed. The constructor fills processId with fallbacks, and getDefaultConfig builds
 * UploadKeyInfo from that value. Persistence follows ApplicationConfigure.isPreHost, and the SDK's
 * own logger is disabled. getLogger returns a logger that forwards each upload record as JSON to
 * ApmManager under the "upload_file_sdk" key.
 */
package com.renvozo.meipaimv.upload;

import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.optimus.apm.BaseUploader;
import com.renvozo.library.optimus.apm.UploadResult;
import com.renvozo.library.optimus.apm.record.UploadRecord;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.watchdog.ApmManager;
import com.renvozo.mtuploader.AbstractUploadConfig;
import com.renvozo.mtuploader.UploadKeyInfo;
import com.renvozo.mtuploader.log.UploadLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置信息
 */
public class YouyanUploader extends AbstractUploadConfig {

    /**
     * Not empty after construction: initProcessId replaces an empty value first with the app
     * package name, then with a fixed default.
     */
    private String processId;

    public YouyanUploader(String processId) {
        this.processId = processId;
        Debug.d("upload", " mCurrProcessId = " + processId);
        // Runs after the log line, so the log shows the value as it was passed in, which may be
        // empty.
        initProcessId();
    }

    private void initProcessId() {
        if (TextUtils.isEmpty(processId)) {
            processId = AppUtils.getPackageName();
        }
        if (TextUtils.isEmpty(processId)) {
            processId = "com.renvozo.youyanvideo";
        }
    }

    @Override
    public boolean isPersistent() {
        return ApplicationConfigure.isPreHost();
    }

    @Override
    public String getChannel() {
        return "youyan";
    }


    @Override
    public boolean isLoggerEnabled() {
        return false;
    }

    @Override
    public UploadKeyInfo getDefaultConfig() {
        // Builds the key info from the resolved processId alone.
        return new UploadKeyInfo.Builder(processId).build();
    }

    @Override
    public UploadLogger getLogger() {
        Debug.i("upload", " ====== " + ApmManager.getInstance(BaseApplication.getBaseApplication()));
        return new UploadLogger() {
            @Override
            public void log(String uploadInfo, String uploadId, String uploadKey) {
                try {
                    // uploadInfo must be a JSON object string; otherwise the JSONException is
                    // caught, only its message is logged, and nothing is sent to APM.
                    JSONObject json = new JSONObject(uploadInfo);
                    Debug.i("upload", "uploadInfo:" + uploadInfo + ", uploadId:" + uploadId + ", uploadKey:" + uploadKey);
                    // Forwarding is fire-and-forget: no files are attached (null), and the
                    // callback only logs when it finishes, ignoring success and result.
                    ApmManager.getInstance(BaseApplication.getBaseApplication()).uploadJson(
                            "upload_file_sdk",
                            json,
                            null,
                            new BaseUploader.UploadCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onProgress(int progress, int max) {
                                }

                                @Override
                                public void onFilesReady(List<UploadRecord> list) {

                                }

                                @Override
                                public void onFinish(boolean success, UploadResult result) {
                                    Debug.i("upload", "onComplete");
                                }
                            }
                    );
                } catch (JSONException e) {
                    Debug.i("upload", e.getMessage());
                }
            }
        };
    }
}
