/*
 * Network helpers that turn a packed IPv4 int into dotted form, classify the active connection
 * into integer codes, and read the Wi-Fi DHCP DNS servers. getNetworkType stores the connectivity
 * manager and network info in static fields on every call, and isNetworkAvailable is built on its
 * codes. getDnsServers keeps its first non-null result in a static field and returns it for the
 * rest of the process.
 */
package com.renvozo.chaos.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class NetworkUtils {
    private static ConnectivityManager sConnectivityManager;
    private static NetworkInfo sNetworkInfo;

    public static String intToIpString(int address) {
        return (address & 0xFF)
                + "." + ((address >> 8) & 0xFF)
                + "." + ((address >> 16) & 0xFF)
                + "." + (address >> 24 & 0xFF);
    }

    public static boolean isNetworkAvailable(Context context) {
        int netType = NetworkUtils.getNetworkType(context);
        // Codes 1 and -5 both mean connected; -5 marks a connection whose extra info mentions wap.
        return netType == 1 || netType == -5;
    }

    public static int getNetworkType(Context context) {
        // The codes are -3 for no active network, -1 for active but not connected, 1 for
        // connected, -5 for connected with wap in the extra info, and -4 for any exception, such
        // as a null context.
        int netType = -1;
        try {
            sConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            sNetworkInfo = sConnectivityManager.getActiveNetworkInfo();
            if (sNetworkInfo == null) {
                netType = -3;
            } else if (sNetworkInfo.isConnected()) {
                if (!TextUtils.isEmpty(sNetworkInfo.getExtraInfo())
                        && sNetworkInfo.getExtraInfo().toLowerCase().indexOf("wap") > 0) {
                    netType = -5;
                } else {
                    netType = 1;
                }
            } else {
                netType = -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            netType = -4;
        }

        return netType;
    }

    private static String sDnsServers = null;

    public static String getDnsServers(Context context) {
        // Once the value is cached, it is returned even for a null context. If no DNS entry was
        // found, the cache stays null and the lookup is tried again on the next call.
        if (sDnsServers != null) {
            return sDnsServers;
        }

        if (context == null) {
            return null;
        }

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null) {
                // Zero means no server. With both servers set the result is "dns1,dns2"; with one
                // set it is just that address; with neither it is null.
                if (dhcpInfo.dns1 != 0) {
                    sDnsServers = intToIpString(dhcpInfo.dns1);

                }
                if (dhcpInfo.dns2 != 0) {
                    if (sDnsServers == null) {
                        sDnsServers = intToIpString(dhcpInfo.dns2);
                    } else {
                        sDnsServers = sDnsServers + "," + intToIpString(dhcpInfo.dns2);
                    }
                }
            }

            return sDnsServers;
        } catch (Exception e) {
            return null;
        }
    }

}
