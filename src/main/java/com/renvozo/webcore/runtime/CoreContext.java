/*
 * Static holder for the application context and the lazily created shared WebStorage and
 * BackgroundHandler. init must run before getStorage, which returns null until a context is set;
 * getBackgroundHandler needs no context.
 */
package com.renvozo.webcore.runtime;

import android.content.Context;

public class CoreContext {

    private static Context appContext;
    private static WebStorage storage;
    private static BackgroundHandler backgroundHandler;

    public static Context getContext() {
        return appContext;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized WebStorage getStorage() {
        if (storage == null && appContext != null) {
            storage = new WebStorage(appContext);
        }
        return storage;
    }

    public static synchronized BackgroundHandler getBackgroundHandler() {
        if (backgroundHandler == null) {
            backgroundHandler = new BackgroundHandler();
        }
        return backgroundHandler;
    }
}
