/*
 * Static facade for the push SDK. Nearly every call has a twin taking a Context, which overwrites
 * the shared PushManager.appContext with the application context and then delegates, so whichever
 * overload ran last decides that static. Bindings are written to PushConfigStore, and then
 * PushManager is told to act: language and country request a token upload, IMEI, GID and uid binds
 * call sendFlushNine, and unbinds call sendFlushTen. initContextAndSmallIcon must run before
 * MeituPushReceiver will handle anything, since the receiver drops broadcasts while smallIcon is
 * 0.
 */
package com.renvozo.pushkit.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.renvozo.pushkit.PushConfigStore;
import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.PushManager;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;

/**
 * Push接口类。
 * 带Context参数的接口会先保存ApplicationContext，再调用对应的无Context接口。
 */
public class MeituPush {
    /**
     * Milliseconds that must pass between two accepted initAsync calls.
     */
    public static final int MIN_CALL_DELAY_TIME = 2000;
    /**
     * Elapsed realtime of the first initContextAndSmallIcon call; it stays 0 until then and is
     * never overwritten afterwards.
     */
    public static long initRealTime = 0;
    /**
     * Wall-clock time of the last accepted initAsync call; starting at 0 lets the first call
     * always pass.
     */
    public static long lastCallTime = 0;
    /**
     * Drawable id from initContextAndSmallIcon; 0 means not initialised, and MeituPushReceiver
     * ignores every broadcast in that state.
     */
    public static int smallIcon = 0;
    /**
     * Written by InitOptions.setOpenTest.
     */
    public static boolean isOpenTest = false;

    /**
     * 绑定APP语言
     */
    public static void bindAppLang(Context appContext, String appLang) {
        // The argument may be any Context; only its application context is kept.
        PushManager.appContext = appContext.getApplicationContext();
        bindAppLang(appLang);
    }

    public static void bindAppLang(String appLang) {
        PushConfigStore.getInstance().setAppLang(appLang);
        PushManager.getInstance().notifyNeedUploadToken();
    }

    /**
     * 绑定国家
     */
    public static void bindCountry(Context appContext, String appCountry) {
        PushManager.appContext = appContext.getApplicationContext();
        bindCountry(appCountry);
    }

    public static void bindCountry(String appCountry) {
        PushConfigStore.getInstance().setCountry(appCountry);
        PushManager.getInstance().notifyNeedUploadToken();
    }

    /**
     * 绑定GID
     */
    public static void bindGID(Context appContext, String gid) {
        PushManager.appContext = appContext.getApplicationContext();
        bindGID(gid);
    }

    public static void bindGID(String gid) {
        PushConfigStore.getInstance().setGid(gid);
        PushManager.getInstance().sendFlushNine();
    }

    /**
     * 绑定IMEI
     */
    public static void bindIMEI(Context appContext, String imei) {
        PushManager.appContext = appContext.getApplicationContext();
        bindIMEI(imei);
    }

    public static void bindIMEI(String imei) {
        PushConfigStore.getInstance().setImei(imei);
        PushManager.getInstance().sendFlushNine();
    }

    /**
     * 推送绑定Uid
     */
    public static void bindUid(long uid) {
        // Defaults to not setting the rebind-alias flag.
        bindUid(uid, false);
    }

    /**
     * @param reBindAlias 为true时设置重新绑定标记
     */
    public static void bindUid(long uid,boolean reBindAlias) {
        PushConfigStore.getInstance().setUidLong(uid);
        // Only ever sets the flag; passing false leaves an earlier true in place.
        if(reBindAlias){
            PushConfigStore.getInstance().setReBindAliasFlag(true);
        }
        PushManager.getInstance().sendFlushNine();
    }

    
    public static void bindUid(Context appContext, long uid) {
        PushManager.appContext = appContext.getApplicationContext();
        bindUid(uid);
    }


    public static void bindUid(Context appContext, long uid,boolean reBindAlias) {
        PushManager.appContext = appContext.getApplicationContext();
        bindUid(uid,reBindAlias);
    }

    /**
     * 清除通知栏内容
     */
    public static void clearNotification() {
        PushManager.getInstance().clearNotification();
    }

    public static void clearNotification(Context appContext) {
        PushManager.appContext = appContext.getApplicationContext();
        clearNotification();
    }

    /**
     * 是否是测试环境
     */
    public static boolean debuggable() {
        return PushConfigStore.getInstance().isDebug();
    }

    public static boolean debuggable(Context appContext) {
        PushManager.appContext = appContext.getApplicationContext();
        return debuggable();
    }

    /**
     * 取绑定的appLang
     * 
     * @return 返回用户绑定的App 语言
     */
    public static String getBindAppLang() {
        return PushConfigStore.getInstance().getAppLang();
    }

    public static String getBindAppLang(Context appContext) {
        PushManager.appContext = appContext.getApplicationContext();
        return getBindAppLang();
    }

    /**
     * 取绑定的country
     * 
     * @return 返回用户绑定的国家缩写
     */
    public static String getBindCountry() {
        return PushConfigStore.getInstance().getCountry();
    }

    public static String getBindCountry(Context appContext) {
        PushManager.appContext = appContext.getApplicationContext();
        return getBindCountry();
    }


    /**
     * 取Token
     */
    public static String getCID() {
        TokenInfo tokenInfo = getTokenInfo();
        // Returns an empty string when no channel is configured or no token info is stored for the
        // first one.
        return (tokenInfo == null) ? "" : tokenInfo.deviceToken;
    }

    public static String getCID(Context appContext) {
        PushManager.appContext = appContext.getApplicationContext();
        return getCID();
    }

    /**
     * 获取应用的Application 的contex
     * 
     * @return Application的Context
     */
    public static Context getContext() {
        return PushManager.getContext();
    }

    /**
     * 获取Push的Channel
     * 
     * @return PushChanel 返回类型
     */
    public static PushChannel getPushChannel() {
        PushChannel pushChannels[] = PushConfigStore.getPushChannels();
        // The first configured channel is treated as the primary one; a null or empty list yields
        // null, which callers such as getTokenInfo must handle.
        if (pushChannels == null || pushChannels.length < 1) {// 默认取数组的第一个
            return null;
        }
        return pushChannels[0];
    }

    public static PushChannel getPushChannel(Context appContext) {
        PushManager.appContext = appContext.getApplicationContext();
        return getPushChannel();
    }

    /**
     * 获取Token信息
     * 
     * @return TokenInfo 返回类型
     */
    public static TokenInfo getTokenInfo() {
        // Token info is only ever looked up for the primary channel; the result is null when no
        // channel is configured.
        PushChannel channel = getPushChannel();
        return (channel == null) ? null : PushConfigStore.getInstance().getTokenInfo(channel);
    }

    public static TokenInfo getTokenInfo(Context appContext) {
        PushManager.appContext = appContext.getApplicationContext();
        return getTokenInfo();
    }

    /**
     * 获取绑定的用户id
     * 
     * @return 获取绑定的用户id
     */
    public static long getUid() {
       return PushConfigStore.getInstance().getUidLong();
    }

    public static long getUid(Context appContext) {
        PushManager.appContext = appContext.getApplicationContext();
        return getUid();
    }

    /**
     * 处理厂商通知点击的Intent，取出payload并转发
     */
    public static boolean handleIntent(Context appContext, Intent intent) {
        PushManager.appContext = appContext.getApplicationContext();
        return handleIntent(intent);
    }

    public static boolean handleIntent(Intent intent) {
        if (intent == null) {
            PushHelper.getLogger().info("MeituPush.handleIntent is null.false.");
            return false;
        }

        // Intents without extras, such as ordinary launches, are rejected without logging.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return false;
        }

        String strPayload = bundle.getString("payload");
        // Returns true only when the extras hold a non-empty payload and a HUA_WEI token record
        // with its channel set. The payload is then forwarded through
        // PushHelper.sendPayloadBroadcast with that channel's id, and every other case returns
        // false.
        if (!TextUtils.isEmpty(strPayload)) {
            // 只处理HuaWei通道的点击
            TokenInfo tokenInfo = PushConfigStore.getInstance().getTokenInfo(PushChannel.HUA_WEI);
            // A stored record with a null channel is treated like no record.
            if ((tokenInfo != null) && tokenInfo.pushChannel != null) {
                PushHelper.getLogger().info("Manu click handleIntent--> " + tokenInfo.pushChannel.name() + " payload=" + strPayload);

                PushHelper.sendPayloadBroadcast(MeituPush.getContext(), strPayload, tokenInfo.pushChannel.getPushChannelId(), true, true);

                return true;
            }
        }

        return false;
    }

    /**
     * 异步初始化，两次调用间隔需大于MIN_CALL_DELAY_TIME，否则忽略
     */
    public static synchronized void initAsync(Context appContext, InitOptions options, boolean debug, PushChannel[] pushChannels) {
        // Both overloads are synchronized on the class, so storing the context and checking the
        // throttle happen under one lock hold, with the nested call re-entering it.
        PushManager.appContext = appContext.getApplicationContext();
        initAsync(options, debug, pushChannels);
    }

    public static synchronized void initAsync(InitOptions options, boolean debug, PushChannel[] pushChannels) {
        long curCallTime = System.currentTimeMillis();
        // Throttle: a call is accepted only if more than MIN_CALL_DELAY_TIME ms have passed since
        // the last accepted one. For example, calls at 10 000 and 11 500 ms accept the first and
        // silently drop the second, while a call at 12 001 ms would pass.
        if (curCallTime - lastCallTime > MIN_CALL_DELAY_TIME) {
            lastCallTime = curCallTime;
            PushManager.getInstance().requestInit(options, debug, pushChannels);
        }
    }

    /**
     * 初始化context 和 SmallIconId
     */
    public static void initContextAndSmallIcon(Context appContext, int smallIconId) {
        // The context is used as given, not converted, so it must already be the Application;
        // passing an Activity here throws.
        if (!(appContext instanceof Application)) {
            throw new AndroidRuntimeException("applicationContext must be a Application!");
        }

        if (smallIconId == 0) {
            throw new AndroidRuntimeException("drawableId=0 is invalid.");
        }

        // Later calls update the icon and the context but keep the first timestamp.
        if (initRealTime == 0) {
            initRealTime = SystemClock.elapsedRealtime();
        }

        smallIcon = smallIconId;

        PushManager.appContext = appContext;
        PushManager.init(appContext);
    }

    /**
     * 是否Push合并模式。
     * 
     * @return 0-不合并。1-合并
     */
    public static int isCombine() {
        // Returns the stored combine mode; MeituPushReceiver treats -1 as a signal to drop every
        // broadcast.
        return PushConfigStore.getInstance().getCombine();
    }

    public static int isCombine(Context appContext) {
        PushManager.appContext = appContext.getApplicationContext();
        return isCombine();
    }

    /**是否显示接收到的提示。
     */
    public static boolean isShowNewNotification() {
        // Only a stored value of exactly 1 counts as enabled.
        return (PushConfigStore.getInstance().getShowNewNotification() == 1) ? true : false;
    }

    public static boolean isShowNewNotification(Context appContext) {
        PushManager.appContext = appContext.getApplicationContext();
        return isShowNewNotification();
    }

    /**
     * 发送PushClick通知给PushKit
     * 
     * @param pushInfo
     *            Push信息
     * @param channel
     *            Push通道
     */
    public static void requestMsgClick(Context appContext, PushInfo pushInfo, PushChannel channel) {
        PushManager.appContext = appContext.getApplicationContext();
        requestMsgClick(pushInfo, channel);
    }

    /**
     * 发送PushClick通知给PushKit
     * 
     * @param pushInfo
     *            Push信息
     * @param channel
     *            Push通道
     */
    public static void requestMsgClick(PushInfo pushInfo, PushChannel channel) {
        // When both arguments are null, only pushInfo is named in the log, since it is checked
        // first; nothing is sent.
        if (pushInfo == null || channel == null) {
            StringBuilder builder = new StringBuilder();
            builder.append("reqMsgClicked return.");
            if (pushInfo == null) {
                builder.append("pushInfo");
            } else {
                builder.append("pushChannel");
            }
            builder.append(" is null.");
            PushHelper.getLogger().error((builder.toString()));
            return;
        }
        // Both arguments are non-null here; reporting the click is left to PushManager.
        PushManager.getInstance().requestMsgClicked(pushInfo, channel);
    }

    /**是否显示新通知
     * @param appContext
     * @param isShow
     */
    public static void showNewNotification(Context appContext, boolean isShow) {
        PushManager.appContext = appContext.getApplicationContext();
        showNewNotification(isShow);
    }

    public static void showNewNotification(boolean isShow) {
        PushManager.updateDebugMode(isShow);
    }

    /**
     * 切换以下Push通道
     * 
     */
    public static void switchPushChannel(Context appContext, PushChannel[] pushChannels) {
        PushManager.appContext = appContext.getApplicationContext();
        switchPushChannel(pushChannels);
    }

    public static void switchPushChannel(PushChannel[] pushChannels) {
        // Passes the array through unchecked; null handling is left to PushManager.
        PushManager.getInstance().switchChannel(pushChannels);
    }

    /**
     * 关闭推送
     */
    public static void turnOffPush() {
        // An empty array means every configured channel, through the fallback in
        // turnOffPush(PushChannel[]).
        turnOffPush(new PushChannel[]{});
    }

    public static void turnOffPush(Context appContext) {
        PushManager.appContext = appContext.getApplicationContext();
        turnOffPush();
    }

    /**
     * 关闭推送，未指定通道时关闭已配置的通道
     */
    public static void turnOffPush(Context appContext, PushChannel[] pushChannels) {
        PushManager.appContext = appContext.getApplicationContext();
        turnOffPush(pushChannels);
    }

    public static void turnOffPush(PushChannel[] pushChannels) {
        // Null and empty both fall back to the configured channels; if none are configured either,
        // nothing is unregistered.
        pushChannels = (pushChannels == null || pushChannels.length == 0) ? PushConfigStore
                .getPushChannels() : pushChannels;
        if (pushChannels != null) {
            PushManager.getInstance().unregisterNetworkReceiver(pushChannels);
        }
    }

    /**
     * 开启推送
     */
    public static void turnOnPush() {
        // Always uses the configured channels and does nothing when none are stored.
        PushChannel[] pushChannels = PushConfigStore.getPushChannels();
        if (pushChannels != null) {
            PushManager.getInstance().registerNetworkReceiver(pushChannels);
        }
    }


    public static void turnOnPush(Context appContext) {
        PushManager.appContext = appContext.getApplicationContext();
        turnOnPush();
    }

    /**
     * 解除绑定GID
     */
    public static void unbindGID() {
        PushConfigStore.getInstance().setGid(null);
        PushManager.getInstance().sendFlushTen();
    }

    public static void unbindGID(Context appContext) {
        PushManager.appContext = appContext.getApplicationContext();
        unbindGID();
    }

    /**
     * 解除IMEI绑定
     */
    public static void unbindIMEI() {
        PushConfigStore.getInstance().setImei(null);
        PushManager.getInstance().sendFlushTen();
    }

    public static void unbindIMEI(Context appContext) {
        PushManager.appContext = appContext.getApplicationContext();
        unbindIMEI();
    }

    /**
     * 解除绑定uid
     */
    public static void unbindUid() {
        // 0 is the unbound value; MeituPushReceiver skips uid callbacks when the reported uid is
        // 0.
        PushConfigStore.getInstance().setUidLong(0);
        PushManager.getInstance().sendFlushTen();
    }

    public static void unbindUid(Context appContext) {
        PushManager.appContext = appContext.getApplicationContext();
        unbindUid();
    }
}
