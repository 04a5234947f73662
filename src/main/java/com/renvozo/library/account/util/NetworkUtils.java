package com.renvozo.library.account.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 检查网络连通性
 * methods used to check if Internet is accessable on the device
 */
public class NetworkUtils {

    /**
     * Both fields are overwritten by every getConnectionCode call and shared across threads; read
     * them only right after a call on the same thread.
     */
    private static ConnectivityManager connectivityManager;
    private static NetworkInfo activeNetworkInfo;  // this will be null if no network is active

    /**
     * check Has Network Connection on mobile phone.
     *
     * @see ConnectivityManager#getActiveNetworkInfo()
     */
    public static boolean isNetworkAvailable(Context context) {
        // Both a plain connection (1) and a wap connection (-5) count as available.
        int connectionCode = getConnectionCode(context);
        switch (connectionCode) {
            case 1:
                return true;
            case -5:
                return true;
            default:
                return false;
        }
    }

    /**
     * @return -1 disconnect
     * -3 no active network info
     * -4 unknown error
     * -5 wap network
     * 1 connected
     */
    public static int getConnectionCode(Context context) {
        // A null context or a missing connectivity service ends in the catch and yields -4.
        int connectionCode;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                connectionCode = -3;
            } else if (!activeNetworkInfo.isConnected()) {
                connectionCode = -1;
            } else {
                // Gives -5 only when the lowercased extra info contains "wap" after its first
                // character.
                if (!TextUtils.isEmpty(activeNetworkInfo.getExtraInfo()) && activeNetworkInfo.getExtraInfo().toLowerCase().indexOf("wap") > 0) {
                    connectionCode = -5;
                } else
                    connectionCode = 1;
            }

        } catch (Exception e) {
            connectionCode = -4;
            e.printStackTrace();
        }
        return connectionCode;
    }

}
