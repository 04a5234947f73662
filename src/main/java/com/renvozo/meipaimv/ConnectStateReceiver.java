/*
 * Tracks whether mobile data and Wi-Fi are connected in two static flags and announces changes on
 * the default EventBus. onReceive handles connectivity and Wi-Fi state broadcasts and reads each
 * network type separately from ConnectivityManager. updateNetworkState refreshes the same flags
 * from NetworkUtils without posting anything, so both paths share one record of the previous
 * state.
 */
package com.renvozo.meipaimv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.event.FlagPair;
import com.renvozo.meipaimv.util.MobileNetUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听网络状态变化
 */
public class ConnectStateReceiver extends BroadcastReceiver {

    /**
     * TAG
     */
    private String tag = ConnectStateReceiver.class.getName();

    /**
     * 是否连接 Mobile
     */
    private static boolean mobileConnected = false;

    /**
     * 是否连接 Wifi
     */
    private static boolean wifiConnected = false;

    /**
     * 更新网络状态。
     */
    public static void updateNetworkState() {
        wifiConnected = NetworkUtils.isWifiConnected(BaseApplication.getApplication());
        boolean mobileAvailable = NetworkUtils.isNetworkAvailable(BaseApplication.getApplication());
        // Here mobile means any available non-Wi-Fi network: it is set only when NetworkUtils
        // reports an available network whose type is not "wifi".
        mobileConnected = !wifiConnected && mobileAvailable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // 网络状态
            boolean stateChanged;
            boolean wasWifiConnected;
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // 移动网络状态
                NetworkInfo mobileNtkInf = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // Old values are kept so that a transition, not the current state, triggers the
                // tip and the event. When both actions arrive for one change, the second finds no
                // difference and posts nothing.
                boolean wereMobileConnected = mobileConnected;
                mobileConnected = mobileNtkInf != null && mobileNtkInf.isConnected();
                stateChanged = false;
                if (wereMobileConnected != mobileConnected) {
                    stateChanged = true;
                    // The tip is shown only on the transition into a connected mobile state, never
                    // when mobile disconnects.
                    if (mobileConnected) {
                        // 移动网络连接上
                        MobileNetUtils.showNetChangedTip();
                    }
                }
                // wifi网络状态
                NetworkInfo wifiNwkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                wasWifiConnected = wifiConnected;
                wifiConnected = wifiNwkInfo != null && wifiNwkInfo.isConnected();
                if (wasWifiConnected != wifiConnected) {
                    stateChanged = true;
                }

                if (stateChanged) {
                    // For example, if mobile was false and Wi-Fi true, and now mobile is true and
                    // Wi-Fi false, the tip is shown and one FlagPair(true, false) is posted.
                    EventBus.getDefault().post(new FlagPair(mobileConnected, wifiConnected));
                }
            }
        } catch (Exception e) {
            Debug.logError(e);
        }
    }
}
