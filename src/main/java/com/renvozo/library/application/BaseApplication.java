/*
 * Keeps a static reference to the running Application, set in attachBaseContext. Three getters
 * return that same object under different types.
 */
package com.renvozo.library.application;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application base class: it keeps the running application for code that has no
 * Context of its own.
 */
public class BaseApplication extends Application {

    private static BaseApplication sApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This is set before onCreate runs. Until this point every getter returns null.
        sApplication = this;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static BaseApplication getBaseApplication() {
        return sApplication;
    }

    public static Context getContext() {
        return sApplication;
    }
}
