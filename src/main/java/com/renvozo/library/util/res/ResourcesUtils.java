/*
 * Resolves resources through the running application's context, so the values follow its
 * configuration rather than any activity's.
 */
package com.renvozo.library.util.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.renvozo.library.application.BaseApplication;

/**
 * The running application's resources.
 */
public final class ResourcesUtils {

    private ResourcesUtils() {
    }

    public static Resources getResources() {
        return BaseApplication.getApplication().getResources();
    }

    public static int getColor(int resId) {
        // ContextCompat picks the platform call that suits the API level. An unknown id throws
        // Resources.NotFoundException.
        return ContextCompat.getColor(BaseApplication.getApplication(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(BaseApplication.getApplication(), resId);
    }
}
