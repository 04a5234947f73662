/*
 * Holds one process-wide wrapper around the SDK's CookieSyncManager, built from the application
 * context. createInstance must run before getInstance, or getInstance throws
 * IllegalStateException. Later createInstance calls return the existing wrapper and ignore the
 * context passed in. sync passes through to the SDK and prints any exception instead of rethrowing
 * it.
 */
package com.renvozo.webview.core;

import android.content.Context;

import com.tencent.smtt.sdk.CookieSyncManager;

public class CommonCookieSyncManager {
    private CookieSyncManager cookieSyncManager;
    private static CommonCookieSyncManager instance;

    private CommonCookieSyncManager(Context context) {
        cookieSyncManager = CookieSyncManager.createInstance(context.getApplicationContext());
    }

    public static synchronized CommonCookieSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CommonCookieSyncManager::createInstance() " +
                    "needs to be called before CommonCookieSyncManager::getInstance()");
        }
        return instance;
    }

    public synchronized static CommonCookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CommonCookieSyncManager(context.getApplicationContext());
        }
        return instance;
    }

    public void sync() {
        try {
            cookieSyncManager.sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
