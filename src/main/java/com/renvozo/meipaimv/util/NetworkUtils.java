/*
 * Classifies the active connection into integer codes and short string names using
 * ConnectivityManager. getNetworkType returns NONETWORK when there is no active network,
 * NETWORK_EXCETION when a network exists but is not connected, and CMWAP or CMNET based on the
 * extra info, with ABNORMALITY on any exception. isNetworkConnected and isWifi are built on these
 * two lookups, and both lookups overwrite the same two static fields.
 */
package com.renvozo.meipaimv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetworkUtils {

	public static int CMWAP = -5;

	public static int CMNET = 1;

	// 其他异常
	public static int ABNORMALITY = -4;

	// 未知网络
	public static int NONETWORK = -3;

	// 网络错误
	public static int NETWORK_EXCETION = -1;

	private static ConnectivityManager connectivityManager;

	private static NetworkInfo activeNetworkInfo;

	public static int getNetworkType(Context context) {
		int result = ABNORMALITY;
		try {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo == null) {
				result = NONETWORK;
			} else {
				if (!activeNetworkInfo.isConnected()) {
					result = NETWORK_EXCETION;
				} else {
					// Example: extra info "cmwap" gives indexOf 2, which is above 0, so the result
					// is CMWAP. Empty extra info counts as CMNET.
					if (!TextUtils.isEmpty(activeNetworkInfo.getExtraInfo())) {
						if (activeNetworkInfo.getExtraInfo().toLowerCase()
								.indexOf("wap") > 0) {
							result = CMWAP;
						} else {
							result = CMNET;
						}
					} else {
						result = CMNET;
					}
				}
			}
		} catch (Exception e) {
			result = ABNORMALITY;
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isNetworkConnected(Context context) {
		int networkType = getNetworkType(context);
		// Only CMNET and CMWAP count as connected. NONETWORK, NETWORK_EXCETION and ABNORMALITY all
		// return false.
		return networkType == CMNET || networkType == CMWAP;
	}

	/**
	 * 获取网络类型的名称
	 *
	 * @return 当前设备使用的网络类型的名称
	 */
	public static String getNetworkTypeName(Context context) {
		String type = "";
		try {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// Returns "" both when there is no network and when it is not connected, and "" also
			// results from any exception.
			if (activeNetworkInfo == null||!activeNetworkInfo.isConnected()) {
				type = "";
			} else {
				// A type name containing "wifi" is checked first, so the extra info is never read
				// for it.
				if(activeNetworkInfo.getTypeName().toLowerCase().contains("wifi")){
					type="wifi";
				}else {
					if(activeNetworkInfo.getExtraInfo()!=null){
						type = activeNetworkInfo.getExtraInfo().toLowerCase();
						// Checks run in order "3g", "net", "wap", so "3gnet" gives "3g". If none
						// match, the lowercased extra info itself is returned.
						if (type.contains("3g")) {
							type="3g";
						} else if (type.contains("net")) {
							type="net";
						} else if (type.contains("wap")) {
							type="wap";
						}
					}else {
						// A network that is neither Wi-Fi nor has extra info is reported as
						// "other".
						type = "other";
					}
				}
			}

		} catch (Exception e) {
			type = "";
			e.printStackTrace();
		}
		return type;
	}

	/**
	 * 检查是否是WIFI状态
	 */
	public static boolean isWifi(Context context) {
		return "wifi".equals(getNetworkTypeName(context));
	}
}
