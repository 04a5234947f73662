/*
 * Reads the active network from the system ConnectivityManager and turns it into a numeric status
 * code or a short type label. getNetworkStatus and getNetworkType fetch fresh data on every call
 * and store it in two static fields that each call overwrites. isNetworkAvailable and
 * isWifiConnected are thin checks on those two results. Failures inside the system calls are
 * logged and become -4 or an empty string instead of being thrown.
 */
package com.renvozo.library.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

import java.util.Locale;

/**
 * 链接网络
 */
public class NetworkUtils {

    /**
     * Shared by all callers and replaced on every status or type query, so they only hold the
     * result of the most recent call.
     */
    private static ConnectivityManager connectivityManager;
    private static NetworkInfo networkInfo;

    /**
     * @param act
     * @return true 表示当前链接网络可用
     */
    public static boolean isNetworkAvailable(Context act) {
        int networkConnectionState = getNetworkStatus(act);
        // Both 1 and -5 mean an active, connected network; -1, -3 and -4 count as unavailable.
        if (networkConnectionState == 1 || networkConnectionState == -5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * +1 url 可用且是Web链接 <br/>
     * -1 url 链接可用，但未能连接服务器<br/>
     * -3 无IP地址,没有用户链接网络<br/>
     * -4 代码异常 <br/>
     * -5 url 可用，但非Web链接 <br/>
     *
     * @return int
     */
    public static int getNetworkStatus(Context act) {
        int con_result = -3;
        try {
            connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取网络连接信息
            networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                con_result = -3;
            } else {
                if (networkInfo.isConnected()) {
                    // Empty extra info gives 1. Otherwise only a "wap" found after the first
                    // character gives -5: "xxwap" has it at index 2, so the result is -5, while
                    // "xxnet" gives 1.
                    if (TextUtils.isEmpty(networkInfo.getExtraInfo())
                            || networkInfo.getExtraInfo().toLowerCase()
                            .indexOf("wap") <= 0) {
                        con_result = 1;
                    } else {
                        con_result = -5;
                    }
                } else {
                    con_result = -1;
                }
            }

        } catch (Exception e) {
            Debug.logException(e);
            con_result = -4;
        }
        return con_result;
    }


    /**
     * 返回当前正在使用的网络的类型
     *
     * @return wifi/3g/net/wap/other
     */
    public static String getNetworkType(Context act) {
        String type = "";
        try {

            connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取网络连接信息
            networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                type = "";
            } else if (networkInfo.getTypeName().toLowerCase(Locale.ROOT)
                    .contains("wifi")) {
                type = "wifi";
            } else if (networkInfo.getExtraInfo() != null) {
                // A non-null extra info that matches none of the checks below is returned
                // lowercased as it is, not as "other". The checks run in order, so "3gnet" maps to
                // "3g".
                type = networkInfo.getExtraInfo().toLowerCase();
                if (type.contains("3g")) {
                    type = "3g";
                } else if (type.contains("net")) {
                    type = "net";
                } else if (type.contains("wap")) {
                    type = "wap";
                }
            } else {
                type = "other";
            }
        } catch (Exception e) {
            Debug.logException(e);
            return "";
        }
        return type;
    }

    /**
     * 判断当前的网络状况是否为WiFi
     *
     * @param activity
     * @return true 如果网络为WiFi 否则返回false
     */
    public static boolean isWifiConnected(Context activity) {
        return "wifi".equals(getNetworkType(activity));
    }

}
