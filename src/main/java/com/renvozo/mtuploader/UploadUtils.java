/*
 * Shared helpers for the uploader: a lazily created file recorder for resumable upload records, a
 * lock-guarded list of beans without duplicates, and checks on numeric result codes. retryAll and
 * uploadToAllZones delete a bean's records under two key prefixes, creating the recorder first if
 * needed.
 */
package com.renvozo.mtuploader;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.log.MtLogger;
import com.qiniu.android.storage.Recorder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UploadUtils {
    private static final Object listLock = new Object();
    private static final List<MtUploadBean> pendingUploads = new ArrayList<>();
    private static volatile Recorder recorder;
    private static final Object recorderLock = new Object();

    /**
     * 获取上传进度保存
     *
     * @return recorder
     */
    public static Recorder getRecorder() {
        // Double-checked creation on the volatile field; if FileRecorder throws, the field stays
        // null, this call returns null and the next call tries again.
        if (recorder == null) {
            synchronized (recorderLock) {
                if (recorder == null) {
                    try {
                        String recorderDir = BaseApplication.getBaseApplication().getFilesDir() + "/QiniuAndroid";
                        MtLogger.debug("MtUploadUtils", "recorderDir:" + recorderDir);
                        recorder = new com.qiniu.android.storage.persistent.FileRecorder(recorderDir);
                    } catch (IOException e) {
                        MtLogger.logException("MtUploadUtils", e);
                    }
                }
            }
        }
        return recorder;
    }

    /**
     * 添加未上传成功的
     *
     * @param bean
     */
    public static void addPending(MtUploadBean bean) {
        synchronized (listLock) {
            // contains uses the bean's equals, so a bean equal to one already listed is not added
            // again.
            if (!pendingUploads.contains(bean)) {
                pendingUploads.add(bean);
            }
        }
    }

    public static void addAllPending(List<MtUploadBean> uploads) {
        synchronized (listLock) {
            for (MtUploadBean bean : uploads) {
                if (!pendingUploads.contains(bean)) {
                    pendingUploads.add(bean);
                }
            }
        }
    }

    /**
     * 可以重试的错误码列表
     *
     * @param code 错误码
     * @return 是否可以重试
     */
    public static boolean isRetryableError(int code) {
        return code == -1 || code == -1001
                || code == -1003
                || code == -1004
                || code == -1005;
    }

    /**
     * 删除上传记录
     *
     * @param uploads 需要删除记录的上传
     */
    static void retryAll(List<MtUploadBean> uploads) {
        if (uploads == null || uploads.isEmpty()) {
            return;
        }
        for (MtUploadBean bean : uploads) {
            uploadToAllZones(bean);
        }
    }

    public static boolean isUnauthorized(int code) {
        return code == 401;
    }

    public static boolean removePending(MtUploadBean upload) {
        synchronized (listLock) {
            // Returns false when the list is empty or holds no equal bean.
            return !pendingUploads.isEmpty() && pendingUploads.remove(upload);
        }
    }

    public static void removePendingQuietly(MtUploadBean upload) {
        synchronized (listLock) {
            if (!pendingUploads.isEmpty()) {
                pendingUploads.remove(upload);
            }
        }
    }

    static void uploadToAllZones(MtUploadBean bean) {
        // Recorder creation can fail, so the second check guards the deletes; without a recorder
        // nothing is deleted.
        if (recorder == null) {
            getRecorder();
        }
        if (recorder != null) {
            recorder.del(UploadIdKeyGenerator.buildFullKey("qiniu", bean));
            // This is the same prefix string HostUploader passes to its UploadIdKeyGenerator, so
            // records kept through HostUploader are removed as well.
            recorder.del(UploadIdKeyGenerator.buildFullKey("meitu", bean));
        }
    }
}
