// Stand-in for the Tencent X5 (TBS) SDK, which no registry serves: only the members this app calls.
// No X5 core is ever downloaded or loaded here: every web view runs on the system core
// (android.webkit), and initX5Environment reports that.
package com.tencent.smtt.sdk;

import android.content.Context;

import com.tencent.smtt.utils.TbsLogClient;

public class QbSdk {

    private static boolean forceSystem;
    private static TbsLogClient logClient;
    private static TbsListener listener;

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean x5);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (logClient != null) {
            logClient.i("QbSdk", "no X5 core, system core used" + (forceSystem ? " (forced)" : ""));
        }
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    public static boolean isTbsCoreInited() {
        return false;
    }

    public static int getTbsVersion(Context context) {
        return 0;
    }

    public static void forceSysWebView() {
        forceSystem = true;
    }

    public static void unForceSysWebView() {
        forceSystem = false;
    }

    public static void setTbsLogClient(TbsLogClient client) {
        logClient = client;
    }

    public static void setTbsListener(TbsListener tbsListener) {
        listener = tbsListener;
    }
}
