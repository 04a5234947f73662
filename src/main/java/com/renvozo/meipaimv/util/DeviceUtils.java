/*
 * Classifies the device as a tablet from the screen-size bits of the application configuration.
 * The mask keeps only the size class, so LARGE and XLARGE qualify, while SMALL, NORMAL and
 * UNDEFINED do not.
 */
package com.renvozo.meipaimv.util;

import android.content.res.Configuration;

import com.renvozo.library.application.BaseApplication;

/**
 * Facts about the device the app runs on.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * A tablet is a device whose screen is of the large size class or above.
     */
    public static boolean isTablet() {
        int size = BaseApplication.getApplication().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
