/*
 * Configures the Teemo analytics SDK and keeps its user id in step with the logged-in account.
 * init sets the file and console log levels, registers a listener, sets the channel and binds the
 * current user id. Whenever the SDK reports a new id, the listener passes it on to
 * MeituPush.bindGID.
 */
package com.renvozo.meipaimv.statistics;

import android.app.Application;
import android.support.annotation.Nullable;

import com.renvozo.library.analytics.LogListener;
import com.renvozo.library.analytics.LogLevel;
import com.renvozo.library.analytics.Teemo;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.pushkit.sdk.MeituPush;

/**
 * 统计分析管理类
 * 统计方法
 */
public final class AnalyticsManager {

    /**
     * The new id string is forwarded to push binding, and the int argument is ignored.
     */
    private static final LogListener statisticsListener = new LogListener() {
        @Override
        public void onIdChanged(String s, int i) {
            bindGid(s);
        }
    };

    /**
     * 获取deviceId
     * @return deviceId or null
     */
    @Nullable
    public static String getDeviceId() {
        String deviceId = null;
        // Any exception from the SDK yields null, so callers must handle a missing id.
        try {
            deviceId = Teemo.getDeviceId();
        } catch (Exception e) {
            // 获取失败时返回null
        }
        return deviceId;
    }

    /**
     * 初始化统计SDK
     *
     * @param application
     */
    public static void init(Application application) {
        // File logging is set to ERROR when isInternalBuild() returns true and to INFO otherwise,
        // while console logging is always DEBUG.
        final boolean isRelease = ApplicationConfigure.isInternalBuild();

        Teemo.builder(application)
                .setFileLevel(isRelease ? LogLevel.ERROR : LogLevel.INFO)
                .setConsoleLevel(LogLevel.DEBUG)
                .setListener(statisticsListener)
                .start();
        Teemo.setChannel(ApplicationConfigure.getChannelId());
        bindUserId();
    }

    /**
     * 关闭/开启Teemo定位获取
     * @param enabled true 开启
     */
    public static void setLocationEnabled(boolean enabled){
        if(enabled){
            Teemo.enableSwitchers(Switcher.LOCATION);
        }else{
            Teemo.disableSwitchers(Switcher.LOCATION);
        }
    }

    /**
     * 登陆账号变化时更新UserId
     */
    public static void bindUserId() {
        final long mLoginUserId = AccessTokenKeeper.getLoginUserId();
        // A user id that isValidUid rejects clears the SDK uid with null, so logging out unbinds
        // the account.
        Teemo.setUid(AccessTokenKeeper.isValidUid(mLoginUserId)
                ? String.valueOf(mLoginUserId) : null);
    }

    /**
     * 推送绑定GID（设备唯一标识）
     *
     * @param gid
     */
    private static void bindGid(String gid) {
        MeituPush.bindGID(gid);
    }


}
