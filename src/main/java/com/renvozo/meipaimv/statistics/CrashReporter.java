/*
 * Wraps Crashlytics: init registers it with Fabric, and the other calls attach the logged-in user
 * id or a log line to crash reports.
 */
package com.renvozo.meipaimv.statistics;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.renvozo.meipaimv.account.AccessTokenKeeper;

import io.fabric.sdk.android.Fabric;

/**
 * 异常上报类
 */
public class CrashReporter {

    /**
     * 设置异常上报的userId
     */
    public static void setUserIdentifier() {
        long userId = AccessTokenKeeper.getLoginUserId();
        // Only a positive id is set; otherwise any earlier identifier is left as it was.
        if (userId > 0) {
            Crashlytics.setUserIdentifier(String.valueOf(userId));
        }
    }

    /**
     * 初始化Fabric上报
     *
     * @param application
     */
    public static void init(Application application) {
        Fabric.with(application, new Crashlytics());
    }

    /**
     * 上报一条日志
     *
     * @param message
     */
    public static void logMessage(String message) {
        Crashlytics.log(message);
    }
}
