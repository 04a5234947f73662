/*
 * Static helpers for the push module: they read manifest meta-data, keep on/off flags in the
 * "InnerConfig" preferences file, schedule alarms, and report push events to the host app through
 * package-scoped broadcasts. Every broadcast is sent to the action "com.renvozo.pushkit.action."
 * plus the PUSH_KIT_APP_ID meta-data value, and an integer "key_action" code tells receivers what
 * kind of event it is. The logger and the HTTP client are lazily created process-wide singletons,
 * so the first caller builds them and every later caller shares them. The remaining methods are
 * independent queries on package, network and installed-app state.
 */
package com.renvozo.pushkit;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import com.renvozo.library.optimus.log.LogHelper;
import com.renvozo.library.optimus.log.LogManager;

/**
 * 推送公共方法
 */
public class PushHelper {

    /**
     * Shared logger, created on first use by getLogger(). It is volatile so that a thread taking
     * the unlocked fast path sees a fully published instance.
     */
    public static volatile LogHelper logger;
    /**
     * Single OkHttpClient for the process, built lazily in getHttpClient() with default settings.
     */
    private static volatile OkHttpClient httpClient;


    /**
     * 构建别名json，为空的参数不写入
     */
    public static String buildAliasJson(long uid, String imei, String gid) {
        // Stays null only if a JSONException is thrown, so callers get either null or a JSON
        // object text.
        String aliasJson = null;

        try {
            JSONObject aliasObj = new JSONObject();
            // Zero means no uid. A present uid is written as a string: uid=42, imei="", gid="g1"
            // gives {"uid":"42","gid":"g1"}. With all three absent, the result is "{}".
            if (uid != 0) {
                aliasObj.put("uid", Long.toString(uid));
            }

            if (!TextUtils.isEmpty(imei)) {
                aliasObj.put("imei", imei);
            }
            if (!TextUtils.isEmpty(gid)) {
                aliasObj.put("gid", gid);
            }

            aliasJson = aliasObj.toString();
        } catch (JSONException e) {
            PushHelper.getLogger().error("aliasJson", e);
        }

        return aliasJson;
    }

    /**
     * 获取meta信息
     */
    public static String getMetaDataString(Context context, String key) {
        // Returns "" when the package lookup fails or the app has no meta-data bundle at all.
        String value = "";
        Bundle bundle = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            bundle = info.metaData;
            if (bundle != null) {
                // Bundle.getString returns null when the key is missing or the value is not a
                // string, so callers can get null here as well as "".
                value = bundle.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            PushHelper.getLogger().error(e);
        }
        return value;
    }

    /**
     * 获取OkHttp客户端
     */
    public static OkHttpClient getHttpClient() {
        // Double-checked locking: the unlocked check avoids synchronizing once the client exists,
        // and the second check inside the lock stops two threads from each building one.
        if (httpClient == null) {
            synchronized (PushHelper.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient();
                }
            }
        }
        return httpClient;
    }

    /**
     * 根据日志开关情况决定是否打印云推sdk的日志
     */
    public static void applyShowLogSwitch(Context context) {
        // Off by default. When the flag is set, the SDK logger is installed; when it is not set,
        // nothing is changed, so a logger installed earlier stays in place.
        boolean showLog = PrefsHelper.getBooleanPref(context, "InnerConfig", "key_show_log", false);
        if (showLog) {
            LogManager.setLogger(getLogger());
        }
    }


    /**
     * 设置第三方推送开关，并仅记录打开推送时的开关状态
     */
    public static void setTurnSwitch(Context context, int channel, boolean isOpen) {
        // One flag per channel, so channel 3 uses the key "turn3". Closing a channel deletes the
        // key instead of storing false, and isTurnOn() treats the missing key as false.
        String key = "turn" + channel;
        if (isOpen) {
            PrefsHelper.putBooleanPref(context, "InnerConfig", key, isOpen);
        } else {
            PrefsHelper.removePref(context, "InnerConfig", key);
        }
    }

    public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }

    /**
     * 到达目标时间时发起调用
     */
    public static void scheduleAlarm(Context context, PendingIntent pendingIntent, long delay) {
        AlarmManager alarmManager = null;
        // The trigger time is wall-clock based, to match RTC_WAKEUP below. A delay of 0 or less
        // gives a time that has already passed.
        long triggerAtMillis = System.currentTimeMillis() + delay;
        LogHelper logger = PushHelper.getLogger();

        String msg;
        // The log line only: a delay of 60000 or less is shown in seconds, so 60000 logs "60.0s".
        // A larger delay is shown in minutes, so 90000 logs "1.5min".
        if (delay <= 60_000) { //少于分钟用/s字符
            msg = "Schedule alarm after " + ((delay * 1.0) / 1000.0) + "s";
        } else {
            msg = "Schedule alarm after " + ((delay * 1.0 / 60.0) / 1000.0) + "min";
        }
        logger.debug(msg);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            // On API 23 and above, the alarm can fire even while the device is idle. On 19 to 22,
            // it fires at the exact time. Below 19, set() is used, which was already exact on
            // those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            }

        } catch (Throwable e) {
            logger.error("setAlarmSchedule", e);
        }
    }


    public static void sendTokenBroadcast(Context context, String token, int fromChannel) {
        if (!TextUtils.isEmpty(token)) {
            Bundle bundle = new Bundle();

            String appId = getMetaDataString(context, "PUSH_KIT_APP_ID");
            // Same action format in every broadcast method; only receivers registered for this app
            // id's action get the event.
            String sdkBroadcastAction = "com.renvozo.pushkit.action." + appId;
            Intent arrivalIntent = new Intent(sdkBroadcastAction);
            // Restricting the intent to this app's package keeps the broadcast from reaching
            // receivers in other apps.
            arrivalIntent.setPackage(context.getPackageName());

            // 10001 marks a plain token arrival. Nothing is sent when the token is null or empty.
            bundle.putInt("key_action", 10001);

            bundle.putInt("key_channel", fromChannel);
            bundle.putString("key_token", token);
            arrivalIntent.putExtras(bundle);
            context.sendBroadcast(arrivalIntent);
        }
    }

    public static void sendPayloadBroadcast(Context context, String payloadData, int fromChannel, boolean isClicked, boolean arrivalStatistic) {
        if (!TextUtils.isEmpty(payloadData)) {
            Bundle bundle = new Bundle();

            String appId = getMetaDataString(context, "PUSH_KIT_APP_ID");
            String sdkBroadcastAction = "com.renvozo.pushkit.action." + appId;
            Intent arrivalIntent = new Intent(sdkBroadcastAction);
            arrivalIntent.setPackage(context.getPackageName());

            // 10000 marks a payload event. isClicked and arrivalStatistic are passed on unchanged
            // so the receiver can tell a click from an arrival. An empty payload sends nothing.
            bundle.putInt("key_action", 10000);

            bundle.putInt("key_channel", fromChannel);
            bundle.putBoolean("key_clicked", isClicked);
            bundle.putBoolean("key_arrivalStatistic", arrivalStatistic);
            bundle.putString("key_payload", payloadData);
            arrivalIntent.putExtras(bundle);
            context.sendBroadcast(arrivalIntent);
        }
    }

    public static void sendAliasResultBroadcast(Context context, boolean isSuccess, String token, int fromChannel, long uid, String imei, String gid, String msg) {
        // Sent only with a token, a context and at least one identity; a uid of 0 with empty imei
        // and gid sends nothing.
        if (!TextUtils.isEmpty(token) && null != context && (uid != 0 || !TextUtils.isEmpty(imei) || !TextUtils.isEmpty(gid))) {
            Bundle bundle = new Bundle();

            String appId = getMetaDataString(context, "PUSH_KIT_APP_ID");
            String sdkBroadcastAction = "com.renvozo.pushkit.action." + appId;

            Intent arrivalIntent = new Intent(sdkBroadcastAction);
            arrivalIntent.setPackage(context.getPackageName());

            // 10100 is the alias-set result. The optional fields follow the same rules as
            // buildAliasJson: uid only if non-zero, and strings only if non-empty.
            bundle.putInt("key_action", 10100);

            bundle.putString("key_token", token);
            bundle.putInt("key_channel", fromChannel);

            bundle.putBoolean("key_result", isSuccess);
            if (!TextUtils.isEmpty(msg)) {
                bundle.putString("key_msg", msg);
            }
            if (uid != 0) {
                bundle.putLong("key_uid", uid);
            }
            if (!TextUtils.isEmpty(imei)) {
                bundle.putString("key_imei", imei);
            }
            if (!TextUtils.isEmpty(gid)) {
                bundle.putString("key_gid", gid);
            }
            arrivalIntent.putExtras(bundle);
            context.sendBroadcast(arrivalIntent);
        }
    }


    public static void sendManuTokenResultBroadcast(Context context, boolean isSuccess, String token, int fromChannel, String manuToken, int toChannel, String appLang, String country, String msg) {
        // Both the SDK token and the vendor token must be non-empty. appLang and country are put
        // in even when they are null.
        if (null != context && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(manuToken)) {
            String appId = getMetaDataString(context, "PUSH_KIT_APP_ID");
            String sdkBroadcastAction = "com.renvozo.pushkit.action." + appId;

            Intent arrivalIntent = new Intent(sdkBroadcastAction);
            arrivalIntent.setPackage(context.getPackageName());
            // 10003 marks a vendor-token result. The extras go straight onto the intent, not
            // through a Bundle, but receivers read them by the same keys.
            arrivalIntent.putExtra("key_action", 10003);

            arrivalIntent.putExtra("key_token", token);
            arrivalIntent.putExtra("key_channel", fromChannel);
            arrivalIntent.putExtra("key_token_manu", manuToken);
            arrivalIntent.putExtra("key_channel_manu", toChannel);
            arrivalIntent.putExtra("key_app_lang", appLang);
            arrivalIntent.putExtra("key_country", country);
            arrivalIntent.putExtra("key_result", isSuccess);
            if (!TextUtils.isEmpty(msg)) {
                arrivalIntent.putExtra("key_msg", msg);
            }
            context.sendBroadcast(arrivalIntent);
        }
    }

    /**
     * 发送token获取的结果
     */
    public static void sendTokenResultBroadcast(Context context, boolean isSuccess, String token, int fromChannel, String appLang, String country, String msg) {
        // 10002 marks a token-fetch result. Only the message is optional; the other fields are
        // always present.
        if (null != context && !TextUtils.isEmpty(token)) {
            String appId = getMetaDataString(context, "PUSH_KIT_APP_ID");
            String sdkBroadcastAction = "com.renvozo.pushkit.action." + appId;

            Intent arrivalIntent = new Intent(sdkBroadcastAction);
            arrivalIntent.setPackage(context.getPackageName());
            arrivalIntent.putExtra("key_action", 10002);

            arrivalIntent.putExtra("key_token", token);
            arrivalIntent.putExtra("key_channel", fromChannel);
            arrivalIntent.putExtra("key_app_lang", appLang);
            arrivalIntent.putExtra("key_country", country);
            arrivalIntent.putExtra("key_result", isSuccess);
            if (!TextUtils.isEmpty(msg)) {
                arrivalIntent.putExtra("key_msg", msg);
            }
            context.sendBroadcast(arrivalIntent);
        }
    }


    public static boolean isTurnOn(Context context, int channel) {

        // Reads the flag written by setTurnSwitch(); a channel that has never been turned on
        // reports false.
        String key = "turn" + channel;
        return PrefsHelper.getBooleanPref(context, "InnerConfig", key, false);
    }


    public static LogHelper getLogger() {
        LogHelper logHelper = null;
        // Fast path: once a logger exists, it is returned without locking.
        if (PushHelper.logger != null) {
            logHelper = PushHelper.logger;
        } else {
            // Inside the lock, a new logger tagged "MLog" is built only if no other thread has
            // published one first. The re-read after the block returns whichever instance won.
            synchronized (PushHelper.class) {
                if (PushHelper.logger == null) {
                    logHelper = new LogHelper();
                    logHelper.setTag("MLog");
                    PushHelper.logger = logHelper;
                }
            }
            logHelper = PushHelper.logger;
        }
        return logHelper;
    }

    public static String getPushKitAppId(Context context) {
        String appId = getMetaDataString(context, "PUSH_KIT_APP_ID");
        // Drops the last character of the meta-data value, so "abcd" becomes "abcd".substring(0,
        // 3), which is "abc". It relies on getMetaDataString returning a non-empty string.
        return appId.substring(0, appId.length() - 1);
    }

    public static void sendUnaliasResultBroadcast(Context context, boolean isSuccess, String token, int fromChannel, long uid, String imei, String gid, String msg) {
        if (!TextUtils.isEmpty(token) && null != context && (uid != 0 || !TextUtils.isEmpty(imei) || !TextUtils.isEmpty(gid))) {
            Bundle bundle = new Bundle();

            String appId = getMetaDataString(context, "PUSH_KIT_APP_ID");
            String sdkBroadcastAction = "com.renvozo.pushkit.action." + appId;

            Intent arrivalIntent = new Intent(sdkBroadcastAction);
            arrivalIntent.setPackage(context.getPackageName());

            // 10101 is the unalias result. Apart from this code, the guard and the fields are the
            // same as in sendAliasResultBroadcast.
            bundle.putInt("key_action", 10101);

            bundle.putString("key_token", token);
            bundle.putInt("key_channel", fromChannel);

            bundle.putBoolean("key_result", isSuccess);
            if (!TextUtils.isEmpty(msg)) {
                bundle.putString("key_msg", msg);
            }
            if (uid != 0) {
                bundle.putLong("key_uid", uid);
            }
            if (!TextUtils.isEmpty(imei)) {
                bundle.putString("key_imei", imei);
            }
            if (!TextUtils.isEmpty(gid)) {
                bundle.putString("key_gid", gid);
            }
            arrivalIntent.putExtras(bundle);
            context.sendBroadcast(arrivalIntent);
        }
    }

    /**
     * 获得sdk版本号
     */
    public static String getSdkVersion() {
        // Returns the device's OS API level as text, for example "33" on API 33, not a version of
        // this library.
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static String getMiPushAppId(Context context) {
        String appId = getMetaDataString(context, "MIPUSH_APPID");
        // Strips the final character in the same way as getPushKitAppId, so it needs the same
        // non-empty meta-data value.
        return appId.substring(0, appId.length() - 1);
    }

    public static String getMiPushAppKey(Context context) {
        String appId = getMetaDataString(context, "MIPUSH_APPKEY");
        return appId.substring(0, appId.length() - 1);
    }

    /**
     * 获取apk版本名
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        PackageInfo info = getPackageInfo(context);
        if (info != null) {
            versionName = info.versionName;
        }
        return versionName;
    }

    /**
     * 获取apk版本code
     */
    public static int getAppVersionCode(Context context) {
        // -1 means the package info could not be read. versionName in the method above falls back
        // to "" in the same case.
        int versionCode = -1;
        PackageInfo info = getPackageInfo(context);
        if (info != null) {
            versionCode = info.versionCode;
        }
        return versionCode;
    }

    /**
     * 检查是否安装了GMS，安装返回1，否则返回0
     */
    public static int hasGmsInstalled(Context context) {
        int exist = 0;

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager mPm = context.getPackageManager();
        List<PackageInfo> installedPackages = null;
        try {
            // Flags 0 asks only for basic package info. Any failure is logged and treated as an
            // empty list, so the method returns 0.
            installedPackages = mPm.getInstalledPackages(0);
        } catch (Exception e) {
            PushHelper.getLogger().debug("find gms", e);
        }

        // A null list gives a count of 0, so the loop is skipped and the method reports 0.
        final int N = installedPackages == null ? 0 : installedPackages.size();
        for (int i = 0; i < N; i++) {
            PackageInfo pi = installedPackages.get(i);
            ApplicationInfo ai = pi.applicationInfo;
            // A package counts as a match when its process name contains this substring. The first
            // match ends the scan with 1.
            if (ai.processName != null && ai.processName.contains("com.google.android.gms")) {
                exist = 1;
                break;
            }
        }
        return exist;
    }

    /**
     * 检查网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        boolean netflag = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Returns true only when there is an active network and it reports connected. A
            // missing network, or any exception from the query, returns false.
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                netflag = true;
            }
        } catch (Throwable e) {
            PushHelper.getLogger().error("checkNetConnection crash", e);
        }

        return netflag;
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            // Flags 0 asks for basic info about this app itself. On any exception the error is
            // logged and null is returned, which both version getters handle.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            PushHelper.getLogger().error(e);
        }
        return info;
    }


}
