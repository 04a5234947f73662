/*
 * Always answers null, whatever the context, so every caller gets no advertising id.
 */
package com.renvozo.library.optimus.apm.util;

import android.content.Context;

/**
 * The advertising id comes from an ad service that is not part of this build: there is none, and
 * the payload leaves the field out.
 */
public class DisplayInfo {

    public static String getAdvertisingId(final Context context) {
        return null;
    }
}
