package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng analytics (an analytics service; its SDK is served only from Umeng's own
 * repository): keeps its configuration, the events and the pages' resume/pause calls in memory;
 * nothing is sent.
 */
public final class MobclickAgent {

    private static final List<String> EVENTS = new ArrayList<>();
    private static UMAnalyticsConfig config;
    private static boolean catchUncaughtExceptions = true;
    private static boolean encrypt;
    private static boolean debugMode;

    private MobclickAgent() {
    }

    /** The app key and channel the agent is started with. */
    public static class UMAnalyticsConfig {
        public final Context context;
        public final String appKey;
        public final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.context = context;
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }

    public static synchronized void startWithConfigure(UMAnalyticsConfig configure) {
        config = configure;
    }

    /**
     * Only stores the flag and installs no crash handler here, unlike Umeng's agent, which records
     * uncaught exceptions by default.
     */
    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    public static void enableEncrypt(boolean enabled) {
        encrypt = enabled;
    }

    /**
     * Only stores the flag, so no debug log output follows.
     */
    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> values) {
        EVENTS.add(eventId + (values == null ? "" : new HashMap<>(values).toString()));
    }

    public static synchronized void onResume(Context context) {
        EVENTS.add("resume:" + context.getClass().getName());
    }

    public static synchronized void onPause(Context context) {
        EVENTS.add("pause:" + context.getClass().getName());
    }
}
