/*
 * Collects device, app and network details for request parameters, mostly through Android system
 * services. Permission checks and caught exceptions turn into empty or default values instead. The
 * public static fields are checked first by their matching getters, so a non-empty value set from
 * outside replaces the live lookup. Only getDeviceId and getSimSerialNumber write their lookup
 * result back into those fields; the other getters leave them as they are.
 */
package com.renvozo.library.account.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class AppInstallUtils {
    /**
     * Override values; when non-empty they are returned in place of the Build values.
     */
    public static String customModel;
    public static String customOsVersion;
    public static String networkType;
    public static int networkSubtype = -1;
    public static String simOperator;
    public static String deviceId;
    public static String simSerialNumber;
    public static String androidId;
    public static String macAddress;
    public static String gid;

    public static String getVersionName() {
        PackageInfo packageInfo = getPackageInfo();
        // Returns an empty string when the package info lookup fails.
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public static boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;

        // Any Throwable, including a missing package, counts as not installed.
        try {
            packageInfo = BaseApplication.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable ignored) {
        }

        return packageInfo != null;
    }

    public static String getOperatorName(Context context) {
        if (!TextUtils.isEmpty(simOperator)) {
            return simOperator;
        }

        try {
            // Without READ_PHONE_STATE the result is "" and nothing is cached, so the check runs
            // again on each call.
            boolean isGranted = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
            if (!isGranted) {
                return "";
            }

            String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            if (operator == null) {
                return "";
            } else {
                // Only four operator codes are recognised, two of which share one name; any other
                // code gives "".
                switch (operator) {
                    case "46000":
                    case "46002":
                        return "中国移动";
                    case "46001":
                        return "中国联通";
                    case "46003":
                        return "中国电信";
                    default:
                        return "";
                }
            }
        } catch (Exception e) {
            AccountSdkLog.error(e.toString());
            return "";
        }
    }

    public static String getModel() {
        return !TextUtils.isEmpty(customModel) ? customModel : Build.MODEL;
    }

    public static String getOsVersion() {
        return !TextUtils.isEmpty(customOsVersion) ? customOsVersion : Build.VERSION.RELEASE;
    }

    public static String getNetworkType(Context context) {
        if (!TextUtils.isEmpty(networkType)) {
            return networkType;
        }
        // "other" is the result for a null context, a missing manager, no connected network, a
        // type other than wifi or mobile, or an exception.
        String result = "other";
        if (context == null) {
            return result;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            if (connectivityManager == null) {
                return result;
            }

            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            if (info != null && info.isConnected()) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        result = "WIFI";
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        int subType = info.getSubtype();
                        // "other" is passed as the default, so mobile subtypes missing from the
                        // table keep "other".
                        result = getNetworkGeneration(subType, result);
                        break;
                    default:
                        result = "other";
                        break;
                }

            }
        } catch (Exception ignored) {

        }

        return result;
    }

    /**
     * Maps a subtype number to a generation label from fixed lists. 13 gives "4G", 1, 2, 4, 7 and
     * 11 give "2G", and the listed values from 3 to 15 give "3G". Anything else returns the
     * caller's result unchanged, e.g. 20 with "other" returns "other".
     */
    private static String getNetworkGeneration(int network, String result) {
        switch (network) {
            case 13:
                result = "4G";
                break;
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                result = "2G";
                break;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                result = "3G";
                break;
            default:
                break;
        }
        return result;
    }

    public static String getDeviceId(Context context, String defaultValue) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        try {
            boolean isGranted = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
            if (isGranted) {
                // The lookup result is stored in the static field even when it is null; a null or
                // failed lookup returns defaultValue.
                deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                if (deviceId != null) {
                    defaultValue = deviceId;
                }
            }
        } catch (Exception e) {
        }

        return defaultValue;
    }

    public static String getSimSerialNumber(Context context, String defaultValue) {
        if (!TextUtils.isEmpty(simSerialNumber)) {
            return simSerialNumber;
        }

        try {
            boolean isGranted = (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
            if (isGranted) {
                // Caches into the static field the same way getDeviceId does.
                simSerialNumber = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
                if (simSerialNumber != null) {
                    defaultValue = simSerialNumber;
                }
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        // This local shadows the static field, so the result is not cached and each call queries
        // Settings again.
        String androidId = "";

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            AccountSdkLog.error(e.toString());
        }

        return androidId;
    }

    public static String getMetaData(Context context, String key) {
        String ret = null;

        try {
            // Null metaData or a missing key leads to null; any failure is logged and also gives
            // null.
            Object mVal = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA)
                    .metaData
                    .get(key);

            if (mVal != null) {
                ret = mVal.toString();
            }
        } catch (Exception e) {
            AccountSdkLog.error(e.toString());
        }

        return ret;
    }

    private static String getBrand() {
        return Build.BRAND;
    }

    public static PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = BaseApplication.getApplication().getPackageManager().getPackageInfo(BaseApplication.getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return packageInfo;
    }

    public static String getMacAddress(Context context) {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }

        String mac = null;

        // Tries WifiManager first. If that throws or gives an empty value, reads the wlan0 address
        // file through a shell command and keeps its first line, trimmed.
        try {
            mac = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            AccountSdkLog.debug(e.toString());
        }

        if (TextUtils.isEmpty(mac)) {
            try {
                String str = "";
                Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
                InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
                LineNumberReader lineNumberReader = new LineNumberReader(inputStreamReader);

                // str starts as "", so at least one read happens; the loop stops at the first
                // non-null line or at end of output.
                while (true) {
                    if (str == null) {
                        break;
                    }

                    str = lineNumberReader.readLine();
                    if (str != null) {
                        mac = str.trim();
                        break;
                    }
                }
            } catch (Exception e) {
                AccountSdkLog.debug(e.toString());
            }
        }

        return mac;
    }

    /**
     * Joins brand and model with "-", e.g. "Acme" and "X1" give "Acme-X1"; the model override
     * applies here too.
     */
    public static String getDeviceTag() {
        return getBrand() + "-" + getModel();
    }

    public static String getGid() {
        // Never returns null; this class only reads the field and never sets it.
        return TextUtils.isEmpty(gid) ? "" : gid;
    }
}
