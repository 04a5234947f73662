/*
 * Returns the SIM operator name, or the caller's default when there is no telephony service or the
 * name is null or empty.
 */
package com.renvozo.library.optimus.apm.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The SIM's carrier name.
 */
public class SimInfo {

    public static String getCarrier(final Context context, final String defaultValue) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        return TextUtils.isEmpty(name) ? defaultValue : name;
    }
}
