/*
 * Reads the current network type and carrier name from DeviceInfo; AnalyticsContext passes it into
 * the system-info module when collecting device info.
 */
package com.renvozo.library.analytics.component;

import android.content.Context;

import com.renvozo.library.analytics.sdk.deviceinfo.DeviceInfo;

/**
 * The network and carrier that each stored event is sent with.
 */
public final class NetworkHelper {

    private NetworkHelper() {
    }

    /**
     * Each call returns a new instance; the class holds no state.
     */
    public static NetworkHelper create() {
        return new NetworkHelper();
    }

    public String getNetworkType(Context context) {
        return DeviceInfo.NetworkInfoUtil.getNetworkType(context, "");
    }

    public String getCarrier(Context context) {
        return DeviceInfo.NetworkInfoUtil.getOperatorName(context, "");
    }
}
