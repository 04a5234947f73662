/*
 * A lazily created singleton that uploads avatar files through UploadClient. The first getInstance
 * call runs the constructor, which initialises UploadClient with a YouyanUploader config for the
 * current process, so that step always comes before an upload. uploadAvatar tags the file as an
 * avatar, attaches the access token and maps the upload SDK's callbacks onto the simpler
 * UploadCallback. Both failure kinds become onError, and success parses a JSON body to get the
 * avatar URL.
 */
package com.renvozo.meipaimv.upload;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.upload.bean.UploadResultBean;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.GsonUtil;
import com.renvozo.mtuploader.UploadClient;
import com.renvozo.mtuploader.bean.MtUploadBean;

public class AvatarUploader {

    private AvatarUploader() {
        Context context = BaseApplication.getBaseApplication();
        String processId = AppUtils.getCurrentProcessName(context);
        UploadClient.init(new YouyanUploader(processId));
    }

    /**
     * Holder idiom: the JVM initialises INSTANCE on first access to the holder class, which gives
     * thread-safe lazy creation without locking.
     */
    private static final class SingletonHolder {
        private static final AvatarUploader INSTANCE = new AvatarUploader();
    }

    public static AvatarUploader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns as soon as the upload is handed to UploadClient, and results arrive later through
     * callback, which may be null. Start, progress and retry events are dropped.
     */
    public void uploadAvatar(@NonNull String auth, @NonNull String filePath, UploadCallback callback) {
        MtUploadBean uploadBean = new MtUploadBean();
        uploadBean.setFile(filePath);
        uploadBean.setFileType("avatar");
        uploadBean.setAccessToken(auth);
        uploadBean.setCallback(new com.renvozo.mtuploader.UploadCallback() {

            @Override
            public void onUploadStart(String s) {}

            @Override
            public void onUploadProgress(String s, int i) {}

            @Override
            public void onUploadRetry(String s, int i) {}

            @Override
            public void onUploadFailed(String s, int i, String s1) {
                if (callback != null) {
                    callback.onError(i, s1);
                }
            }

            @Override
            public void onRequestFailed(String s, int i, String s1) {
                if (callback != null) {
                    callback.onError(i, s1);
                }
            }

            @Override
            public void onUploadSuccess(String s, String fileUrl) {
                // The success string is parsed as JSON into UploadResultBean. An empty string or
                // any parse failure leaves avatarUrl null, so onSuccess can receive null even
                // after a successful upload.
                String avatarUrl = null;
                if (!TextUtils.isEmpty(fileUrl)) {
                    try {
                        UploadResultBean resultBean = GsonUtil.getGson().fromJson(fileUrl, UploadResultBean.class);
                        avatarUrl = resultBean.getData();
                    }catch (Exception e) {}
                }
                if (callback != null) {
                    callback.onSuccess(avatarUrl);
                }
            }
        });
        UploadClient.startUpload(uploadBean);
    }

    public interface UploadCallback {
        void onSuccess(@Nullable String url);
        void onError(int errorCode, String message);
    }
}
