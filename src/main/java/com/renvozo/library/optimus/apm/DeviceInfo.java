/*
 * Caches device attributes in static fields shared by the whole process. init fills each field
 * from the helper utilities only while it is still null, so each value is read once and later
 * calls cost little. initPackageName sets the package name separately. Getters return null until
 * their field has been filled; both init methods are synchronized on the class, while getters read
 * without locking.
 */
package com.renvozo.library.optimus.apm;

import android.app.Application;
import android.os.Build;

import com.renvozo.library.optimus.apm.util.DisplayInfo;
import com.renvozo.library.optimus.apm.util.HardwareInfo;
import com.renvozo.library.optimus.apm.util.NetworkInfo2;
import com.renvozo.library.optimus.apm.util.PhoneInfo;
import com.renvozo.library.optimus.apm.util.SimInfo;
import com.renvozo.library.optimus.apm.util.TelephonyInfo;

public class DeviceInfo {

    private static String imei;
    private static String iccid;
    private static String deviceModel;
    private static String resolution;
    private static String carrier;
    private static String osVersion;
    private static String language;
    private static String deviceId;
    private static String timezone;
    private static String packageName;
    private static String macAddress;
    private static String advertisingId;

    public static String getImei() {
        return imei;
    }

    /**
     * Called from ReportConfig's constructor. An exception from getPackageName is printed and
     * leaves the previous value in place.
     */
    public static synchronized void initPackageName(final Application application) {
        try {
            packageName = application.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getIccid() {
        return iccid;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

    public static String getResolution() {
        return resolution;
    }

    public static String getCarrier() {
        return carrier;
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String getLanguage() {
        return language;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getTimezone() {
        return timezone;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getMacAddress() {
        return macAddress;
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * A helper that returns null leaves its field null, so the next init call queries it again.
     * deviceModel and osVersion come straight from Build.
     */
    public static synchronized void init(final Application application) {
        if (imei == null) {
            imei = TelephonyInfo.getImei(application, "");
        }

        if (iccid == null) {
            iccid = TelephonyInfo.getIccid(application, "");
        }

        if (deviceModel == null) {
            deviceModel = Build.MODEL;
        }

        if (resolution == null) {
            resolution = PhoneInfo.getResolution(application);
        }

        if (carrier == null) {
            carrier = SimInfo.getCarrier(application, "");
        }

        if (osVersion == null) {
            osVersion = Build.VERSION.RELEASE;
        }

        if (language == null) {
            language = HardwareInfo.getLanguage();
        }

        if (macAddress == null) {
            macAddress = NetworkInfo2.getMacAddress(application, "");
        }

        if (timezone == null) {
            timezone = HardwareInfo.getTimezone();
        }

        if (deviceId == null) {
            deviceId = PhoneInfo.getDeviceId(application, "");
        }

        if (advertisingId == null) {
            advertisingId = DisplayInfo.getAdvertisingId(application);
        }
    }
}
