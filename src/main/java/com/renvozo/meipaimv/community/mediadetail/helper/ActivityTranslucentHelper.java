/*
 * Calls Activity's non-public convertFromTranslucent on the given activity through reflection; any
 * Throwable, such as a missing method, is swallowed, so the call is best-effort.
 */
package com.renvozo.meipaimv.community.mediadetail.helper;

import android.app.Activity;

import java.lang.reflect.Method;

public class ActivityTranslucentHelper {

    public static void convertFromTranslucent(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable t) {
            //ignore
        }
    }
}
