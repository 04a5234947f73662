/*
 * Uploads files through the Qiniu SDK and reports start, progress and outcome to each bean's
 * callback. getInstance keeps one manager per distinct token item, keyed by the item's JSON text
 * and held weakly so unused managers can be collected. Each manager builds its SDK configuration
 * once with its own key generator; startUpload registers the bean in that generator before handing
 * the file to the SDK and removes it in the completion handler.
 */
package com.renvozo.mtuploader;

import com.renvozo.mtuploader.bean.MtTokenBean;
import com.renvozo.mtuploader.bean.MtTokenItem;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.log.MtLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QiniuUploadManager implements MtUploader {

    /**
     * Static cache shared by all callers and touched only inside getInstance's class lock. A
     * cleared reference stays in the map until the same key is requested again and overwritten.
     */
    private static final Map<String, WeakReference<QiniuUploadManager>> instances = new HashMap<>();
    private UploadIdKeyGenerator keyGenerator = new UploadIdKeyGenerator(MtTokenBean.TYPE_QINIU);
    protected volatile com.qiniu.android.storage.UploadManager qiniuManager;
    protected com.qiniu.android.storage.Configuration qiniuConfig;

    /**
     * Leaves qiniuManager and qiniuConfig null, so a subclass using it must set them before
     * getUploadConfig or startUpload.
     */
    protected QiniuUploadManager() {
    }


    private QiniuUploadManager(MtUploadBean bean, MtTokenItem item) {
        // The keyGenerator field initializer has already run before this body, so the generator
        // handed to the configuration is the object startUpload later fills.
        com.qiniu.android.storage.Configuration config = UploadConfigBuilder.buildUploadConfig(bean, item, keyGenerator);
        qiniuManager = new com.qiniu.android.storage.UploadManager(config);
        qiniuConfig = config;
    }

    public static QiniuUploadManager getInstance(MtUploadBean bean, MtTokenItem item) {
        MtLogger.log("QnUploadManager", "host:" + item.getUrl());
        synchronized (QiniuUploadManager.class) {
            // Items with equal JSON text share one manager.
            String key = UploadConfigBuilder.itemToJson(item);
            WeakReference<QiniuUploadManager> reference = instances.get(key);
            QiniuUploadManager manager = null;
            if (reference != null) {
                manager = reference.get();
            }

            // Covers both a key never seen and a manager already collected.
            if (manager == null) {
                manager = new QiniuUploadManager(bean, item);
                instances.put(key, new WeakReference<>(manager));
            }
            return manager;
        }
    }


    @Override
    public com.qiniu.android.storage.Configuration getUploadConfig() {
        return qiniuConfig;
    }

    @Override
    public void startUpload(final MtUploadBean bean, String file, String token) {
        MtLogger.log("QnUploadManager", "startUpload");
        // The file argument is passed as put's key, so the generator looks the bean up by that
        // string and the completion handler's key removes the same entry.
        keyGenerator.putBean(file, bean);
        final UploadCallback callback = bean.getCallback();
        final String id = bean.getId();
        com.qiniu.android.storage.UpCompletionHandler completionHandler = new com.qiniu.android.storage.UpCompletionHandler() {
            @Override
            public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject jsonObject) {
                if (info.isOK()) {
                    callback.onSuccess(id, jsonObject.toString());
                } else {
                    callback.onFail(id, info.statusCode, info.toString());
                }
                // Removed only after the outcome is reported, so the generator can find the bean
                // whenever the SDK asks for a key during the upload.
                keyGenerator.removeBean(key);
            }
        };
        com.qiniu.android.storage.UploadOptions uploadOptions = new com.qiniu.android.storage.UploadOptions(null, null, false, new com.qiniu.android.storage.UpProgressHandler() {
            @Override
            public void progress(String s, double v) {
                // The SDK reports a fraction; 0.375 becomes 37 after truncation.
                callback.onProgress(id, (int) (v * 100));
            }
        }, new CancelChecker(bean));
        String filePath = bean.getFile();
        callback.onStart(id);
        qiniuManager.put(filePath, file, token, completionHandler, uploadOptions);
    }

    class CancelChecker implements com.qiniu.android.storage.UpCancellationSignal {

        private MtUploadBean bean;

        public CancelChecker(MtUploadBean bean) {
            this.bean = bean;
        }

        @Override
        public boolean isCancelled() {
            // The SDK checks this during the upload and stops it when true.
            return UploadUtils.removePending(bean);
        }
    }

    protected void setKeyGenerator(UploadIdKeyGenerator keyGenerator) {
        this.keyGenerator = keyGenerator;
    }

    protected UploadIdKeyGenerator getKeyGenerator() {
        return keyGenerator;
    }
}
