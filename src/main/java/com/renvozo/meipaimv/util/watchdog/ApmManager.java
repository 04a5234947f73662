/*
 * Keeps one lazily built BaseUploader for the application. With the pre host configuration, it
 * also enables ApmDebug and allows uploads with no files.
 */
package com.renvozo.meipaimv.util.watchdog;

import android.app.Application;

import com.renvozo.library.optimus.apm.BaseUploader;
import com.renvozo.library.optimus.apm.debug.ApmDebug;
import com.renvozo.meipaimv.config.ApplicationConfigure;

/**
 * Apm管理类，用于管理BaseUploader的初始化和获取
 */
public class ApmManager {

    private static BaseUploader apmInstance;

    public static void init(Application application) {
        apmInstance = new BaseUploader.UploadBuilder(application).build();
        if (ApplicationConfigure.isPreHost()) {
            ApmDebug.enable();
            apmInstance.setAllowNoFiles(true);
        }
    }

    public static BaseUploader getInstance(Application application) {
        // Builds only on the first call, and later calls ignore their argument. Calling init
        // directly replaces the instance.
        if (apmInstance == null) {
            init(application);
        }
        return apmInstance;
    }

}
