/*
 * Writes the app version, SDK version, device and OS fields, locale, time zone and a root flag
 * into a JsonWrapper, plus network type and carrier when a NetworkHelper is given.
 */
package com.renvozo.library.analytics.sdk.module;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.renvozo.library.analytics.component.NetworkHelper;
import com.renvozo.library.analytics.sdk.deviceinfo.DeviceInfo;
import com.renvozo.library.analytics.sdk.deviceinfo.JsonUtil;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The app, system and network fields of an event's device information.
 */
public final class SystemInfoModule {

    public void collect(Context context, NetworkHelper network, String sdkVersion, JsonUtil.JsonWrapper info) {
        String appVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A failed lookup or a missing versionName leaves app_version as "".
            appVersion = packageInfo.versionName == null ? "" : packageInfo.versionName;
        } catch (Exception ignore) {
        }
        // Locale.toString gives text such as "en_US", and the time zone id looks like
        // "Europe/Paris". A null value removes its key, per the org.json put rule.
        info.putString("app_version", appVersion)
                .putString("sdk_version", sdkVersion)
                .putString("device_model", Build.MODEL)
                .putString("brand", Build.BRAND)
                .putString("os_version", Build.VERSION.RELEASE)
                .putString("language", Locale.getDefault().toString())
                .putString("timezone", TimeZone.getDefault().getID())
                .putInt("is_root", DeviceInfo.DeviceIdentity.isRooted(context) ? 1 : 0);
        // Without a NetworkHelper, both the network and the carrier keys are left out.
        if (network != null) {
            info.putString("network", network.getNetworkType(context))
                    .putString("carrier", network.getCarrier(context));
        }
    }
}
