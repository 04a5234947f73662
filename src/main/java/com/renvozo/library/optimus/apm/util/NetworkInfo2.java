/*
 * Reads connectivity and Wi-Fi state from the system services, and answers the caller's default
 * when a service or permission is missing or a value cannot be classified.
 */
package com.renvozo.library.optimus.apm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The active network's kind ("WIFI", "2G", "3G", "4G", "NoNetwork") and the Wi-Fi MAC address.
 */
public class NetworkInfo2 {

    public static String getNetworkType(final Context context, final String defaultValue) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A missing service, no active network, or a network that is not yet connected all
            // count as no network.
            if (info == null || !info.isConnected()) {
                return "NoNetwork";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Only GPRS, EDGE, CDMA and 1xRTT are 2G and only LTE is 4G; every other subtype,
                // including an unknown one, reports 3G.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    default:
                        return "3G";
                }
            }
        } catch (RuntimeException e) {
            // no permission for the network state
        }
        // Reached for a connected network that is neither Wi-Fi nor mobile, such as Ethernet, and
        // after a runtime exception.
        return defaultValue;
    }

    public static String getMacAddress(final Context context, final String defaultValue) {
        try {
            // The Wi-Fi service is looked up on the application context, whatever context is
            // passed in.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            // A missing service, connection info or address gives the default, and so does a
            // SecurityException or other runtime failure.
            return mac == null ? defaultValue : mac;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
