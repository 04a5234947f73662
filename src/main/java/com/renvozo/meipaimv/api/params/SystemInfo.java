/*
 * Reads locale, device and SIM details from Android for the request parameters, and tests or
 * extends request urls. Each reader turns a missing value into an empty string instead of null.
 * getSimSerial also turns a missing permission or any exception into an empty string.
 */
package com.renvozo.meipaimv.api.params;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.meipaimv.api.RequestParams;
import com.renvozo.meipaimv.config.ApplicationConfigure;

import java.util.Locale;

/**
 * 获取机器当前信息
 */
public class SystemInfo {

    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(language)) {
            // Chinese is split by script. Country CN or CHN in any case, or no country, gives
            // zh-Hans; any other country gives zh-Hant, so zh_TW gives zh-Hant. Other languages
            // pass through unchanged.
            if ("zh".equals(language)) {
                String country = Locale.getDefault().getCountry(); // zh_CN,
                // zh_TW, zh_HK
                language = "zh-Hans";
                if (!TextUtils.isEmpty(country)) {
                    if (!country.equalsIgnoreCase("CN")
                            && !country.equalsIgnoreCase("CHN")) { // 不区分大小写
                        language = "zh-Hant";
                    }
                }
            }
        } else {
            language = "";
        }
        return language;
    }

    public static String getAndroidId(@NonNull Context context) {
        String androidID = Settings.System.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidID == null) {
            androidID = "";
        }
        return androidID;
    }

    public static String appendParams(@NonNull String url, @NonNull RequestParams params) {
        final String strParam = params.toEncodedString();
        final String[] splits = url.split("\\?");
        // A non-empty part after the last question mark means a query already exists, so the
        // params are joined with &. Example: a?x=1 becomes a?x=1&p, while a becomes a?p.
        if (splits.length >= 2 && splits[splits.length - 1].length() > 0) {
            return url + "&" + strParam;
        } else {
            return url + "?" + strParam;
        }
    }

    /**
     * Whether the url goes to the app's API host, the host the app is set to
     * ({@link ApplicationConfigure#getHost()}).
     */
    public static boolean isApiUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String host = Uri.parse(url).getHost();
            // Matches only when the url's host equals the configured host's host, ignoring case; a
            // url without a host gives false.
            return host != null && host.equalsIgnoreCase(Uri.parse(ApplicationConfigure.getHost()).getHost());
        }
        return false;
    }

    public static boolean isApiHostUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String host = uri.getHost();
                if (!TextUtils.isEmpty(host)) {
                    // Accepts any subdomain of apiservice.example except one ending in
                    // statistics.apiservice.example; the bare domain fails because of the leading
                    // dot.
                    return host.endsWith(".".concat("apiservice.example")) && !host.endsWith("statistics.apiservice.example");
                }
            }
        }
        return false;
    }

    public static String getSimSerial(@NonNull Context context) {
        String iccid = "";
        try {
            // Without READ_PHONE_STATE the serial is never read and the empty string is returned.
            boolean permissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                iccid = tm.getSimSerialNumber();
                if (TextUtils.isEmpty(iccid)) {
                    iccid = "";
                }
            }
        } catch (Exception e) {
        }
        return iccid;
    }
}
