/*
 * Provides the app's analytics entry points: startup of the Teemo-based AnalyticsManager and of
 * Umeng, ACTION events sent through EventReporter, and the toast-log preference kept by
 * ToastLogConfig.
 */
package com.renvozo.meipaimv.statistics;

import android.app.Application;

import com.renvozo.library.analytics.EventReporter;
import com.renvozo.library.analytics.EventType;
import com.renvozo.library.util.app.MediaUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 数据统计业务类
 */
public class StatisticsTracker {

    public static final String TAG = StatisticsTracker.class.getSimpleName();

    /**
     * 初始化
     *
     * @param application
     */
    public static void initAnalytics(Application application) {
        try {
            // Catches Throwable, errors included, so a failing analytics setup never stops
            // application startup.
            AnalyticsManager.init(application);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Umeng
     *
     * @param application
     * @param channelId
     */
    public static void initUmeng(Application application, String channelId) {
        // Umeng does not install its own uncaught-exception handler; its app key is read through
        // MediaUtils.getMetaData under UMENG_APPKEY, its traffic is encrypted, and its debug mode
        // follows ToastLogConfig.isLogEnabled.
        MobclickAgent.setCatchUncaughtExceptions(false);
        final String appKey = MediaUtils.getMetaData("UMENG_APPKEY");
        MobclickAgent.UMAnalyticsConfig builder = new MobclickAgent.UMAnalyticsConfig(application, appKey, channelId);
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.setDebugMode(ToastLogConfig.isLogEnabled());
        MobclickAgent.startWithConfigure(builder);
    }

    /**
     * 统计事件
     *
     * @param category
     * @param key
     * @param value
     */
    public static void trackEvent(String category, String key, String value) {
        // Wraps the single key and value in a one-entry map, so trackEvent("share", "type",
        // "weibo") reports {type=weibo} under the category share.
        HashMap<String, String> keyValue = new HashMap<>();
        keyValue.put(key, value);
        EventReporter.report(category, EventType.ACTION, keyValue);
    }

    /**
     * 统计事件
     *
     * @param category
     * @param params
     */
    public static void trackEvent(final String category, final HashMap<String, String> params) {
        EventReporter.report(category, EventType.ACTION, params);
    }


    /**
     * 设置是否收集Toast日志
     *
     * @param enabled
     */
    public static void setLocationEnabled(final boolean enabled) {
        // Only stores the toast-log flag through ToastLogConfig.
        ToastLogConfig.setToastLogEnabled(enabled);
    }

    /**
     * 是否收集Toast日志
     *
     * @return
     */
    public static boolean isToastLogEnabled() {
        return ToastLogConfig.isToastLogEnabled();
    }
}
