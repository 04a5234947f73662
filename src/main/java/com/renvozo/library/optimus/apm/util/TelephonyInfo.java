/*
 * Reads the device id and the SIM serial number, guarding both with a permission check and a catch
 * so that any denial yields the caller's default.
 */
package com.renvozo.library.optimus.apm.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * Phone identity read from the telephony service, when READ_PHONE_STATE is held.
 */
public class TelephonyInfo {

    /**
     * Package-private helper: returns null instead of the service when READ_PHONE_STATE is not
     * granted, and both getters treat null as missing.
     */
    static TelephonyManager manager(final Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImei(final Context context, final String defaultValue) {
        // A SecurityException thrown despite the granted permission is a RuntimeException, so it
        // also ends in the default.
        try {
            TelephonyManager tm = manager(context);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? defaultValue : imei;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static String getIccid(final Context context, final String defaultValue) {
        try {
            TelephonyManager tm = manager(context);
            String iccid = tm == null ? null : tm.getSimSerialNumber();
            return iccid == null ? defaultValue : iccid;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
