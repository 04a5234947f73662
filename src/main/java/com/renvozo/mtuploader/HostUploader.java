/*
 * Creates storage upload managers tied to one token item's host settings and shares them through a
 * weakly held cache. getOrCreate keys the cache by the JSON that UploadConfigBuilder.itemToJson
 * builds from the item. It reuses a live instance, and builds a new one when none is cached or the
 * earlier one has been collected.
 */
package com.renvozo.mtuploader;

import com.renvozo.mtuploader.bean.MtTokenItem;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.log.MtLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class HostUploader extends QiniuUploadManager {
    private final static Map<String, WeakReference<HostUploader>> instanceCache = new HashMap<>();

    public HostUploader(MtUploadBean bean, MtTokenItem item) {
        UploadIdKeyGenerator keyGenerator = new UploadIdKeyGenerator("meitu");
        // Set first, because buildUploadConfig on the next line reads it back through
        // getKeyGenerator.
        setKeyGenerator(keyGenerator);
        com.qiniu.android.storage.Configuration qiniuConfig = UploadConfigBuilder.buildUploadConfig(bean, item, getKeyGenerator());
        qiniuManager = new com.qiniu.android.storage.UploadManager(qiniuConfig);
        this.qiniuConfig = qiniuConfig;
    }

    public static HostUploader getOrCreate(MtUploadBean bean, MtTokenItem item) {
        MtLogger.debug("MtUploadManager", "host:" + item.getUrl());
        synchronized (HostUploader.class) {
            String key = UploadConfigBuilder.itemToJson(item);
            WeakReference<HostUploader> weak = instanceCache.get(key);
            HostUploader uploader = weak == null ? null : weak.get();
            // The bean only shapes a newly built instance; a cached uploader keeps the
            // configuration made from the bean that created it.
            if (uploader == null) {
                uploader = new HostUploader(bean, item);
                instanceCache.put(key, new WeakReference<>(uploader));
            }
            return uploader;
        }
    }
}
