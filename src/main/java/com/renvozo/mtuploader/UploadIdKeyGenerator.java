/*
 * Supplies the object key the Qiniu SDK asks for, built from the bean registered under that upload
 * key: prefix, client id, upload key and bean id joined with no separator.
 */
package com.renvozo.mtuploader;

import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.log.MtLogger;
import com.qiniu.android.storage.KeyGenerator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadIdKeyGenerator implements KeyGenerator {

    private String prefix;
    private Map<String, MtUploadBean> beans = new HashMap<>();

    public UploadIdKeyGenerator(String platform) {
        prefix = platform;
    }


    public static String buildBeanKey(MtUploadBean bean) {
        return bean.getClientId() + bean.getUploadKey() + bean.getId();
    }

    public static String buildFullKey(String prefix, MtUploadBean bean) {
        return prefix + buildBeanKey(bean);
    }

    /**
     * A bean must be registered under file with putBean first. Example: prefix "qiniu", client id
     * "c", upload key "k", id "f" give "qiniuckf".
     */
    @Override
    public String gen(String file, File file1) {
        MtUploadBean bean = beans.get(file);
        String fullKey = buildFullKey(prefix, bean);
        MtLogger.log("UploadIdKeyGenerator", "keyGen :" + fullKey);
        return fullKey;
    }

    public void removeBean(String file) {
        beans.remove(file);
    }

    public void putBean(String file, MtUploadBean bean) {
        beans.put(file, bean);
    }
}
