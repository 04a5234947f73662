/*
 * Reads the display size and the Android id on demand from the given context.
 */
package com.renvozo.library.optimus.apm.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * Screen size and the device's Android id.
 */
public class PhoneInfo {

    public static String getResolution(final Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width first, in pixels for the current orientation, e.g. 1080x2340 in portrait.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getDeviceId(final Context context, final String defaultValue) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty covers both a null and an empty id.
        return TextUtils.isEmpty(id) ? defaultValue : id;
    }
}
