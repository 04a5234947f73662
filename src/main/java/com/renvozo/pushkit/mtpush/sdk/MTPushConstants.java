/*
 * Fixed intent action strings, endpoint bases and paths, manifest metadata key names and numeric
 * settings shared by the MT push code.
 */
package com.renvozo.pushkit.mtpush.sdk;

public class MTPushConstants {
    public static final String ACTION_POLLING = "com.renvozo.pushkit.mtpush.intent.POLLING";
    public static final String ACTION_PUSH = "com.renvozo.pushkit.mtpush.action";
    public static final String ACTION_WAKE_UP_APP = "com.renvozo.pushkit.mtpush.intent.WAKE_UP_APP";
    /**
     * Passed by MTPushManager.startPush as the channel id in the token broadcast.
     */
    public static final int CHANNEL_ID = 5;
    public static final String DEBUG_URL_BASE = "http://test-push.example/";
    public static final int DUREATION = 300;
    public static final String MT_PUSH_APP_ID = "MTPUSH_APP_ID";
    public static final String MT_PUSH_APP_KEY = "MTPUSH_APP_KEY";
    public static final String RELEASE_URL_BASE = "https://push.example/";
    public static final String URL_PATH_IP_ADDRESS = "push";
    public static final String URL_PATH_REGISTER_TOKEN = "push/1/registration/tokens";
}
