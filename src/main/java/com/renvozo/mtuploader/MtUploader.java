/*
 * Upload backend: gives its upload configuration and starts storing a bean's file under a key and
 * token.
 */
package com.renvozo.mtuploader;

import com.qiniu.android.storage.Configuration;
import com.renvozo.mtuploader.bean.MtUploadBean;

/**
 * An upload backend: stores the bean's file under the key with the token.
 */
public interface MtUploader {

    Configuration getUploadConfig();

    void startUpload(MtUploadBean bean, String key, String token);
}
