/*
 * Chooses and starts the web engine for the app. init keeps the application context, installs the
 * crash handler and the TBS log and listener bridges, then either fetches a fresh policy or reuses
 * the cached one, depending on the stored expiry. fetchPolicy runs off the main thread, saves
 * ratio, lifetime, core name and a version regex into WebStorage, then takes the same path as the
 * cache, initFromCache, which maps the stored core name to a WebType. Starting the TBS type runs
 * QbSdk.initX5Environment, whose core-init callback forces the system WebView when the core
 * version crashed before or matches the server regex. The later steps read CoreContext, which init
 * sets up first.
 */
package com.renvozo.webcore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.webcore.MTWebConst.WebType;
import com.renvozo.webcore.http.HttpClient;
import com.renvozo.webcore.http.HttpRequest;
import com.renvozo.webcore.internal.CorePropertiesLoader;
import com.renvozo.webcore.log.WebLog;
import com.renvozo.webcore.runtime.CoreContext;
import com.renvozo.webcore.runtime.WebStorage;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.utils.TbsLogClient;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 *
 * TBS初始化管理类
 *
 */
public class TbsManager {
    /**
     * 强制使用的WebView类型，默认使用tbs
     */
    private static WebType webType = WebType.TBS;

    /**
     * 是否强制指定WebType
     */
    private static volatile boolean forceCore = false;

    /**
     * While null, reportCrash keeps the stored crash message instead of sending and clearing it.
     */
    protected static CrashReporter crashReporter = null;

    public static String getSdkVersion() {
        return SdkInfo.getSdkVersion();
    }

    /**
     * Returns "" when the properties are null or empty or lack core_packagename, so the result is
     * never null.
     */
    protected static String getCorePackageName(Context context) {
        Properties properties = CorePropertiesLoader.load(context);
        return properties == null || properties.isEmpty() ? "" : properties.getProperty("core_packagename", "");
    }

    /**
     * 获取应用的版本号
     *
     * @param context 程序Context
     */
    protected static String getAppVersionCode(Context context) {
        // Holds versionCode as text, for example "42", and stays "-1" when the package lookup
        // throws NameNotFoundException.
        String versionName = "-1";

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionName;
    }

    /**
     * 通过服务获取托管策略
     *
     * @param context 程序Context
     */
    protected static boolean fetchPolicy(Context context, TbsCallback callback) {
        // Turns false only in the catch, after the fallback init has already been started.
        boolean fetchSucceeded = true;

        String app = context.getPackageName();
        HttpClient client = HttpClient.create();
        // The query carries package name, version code, SDK version and API level, and the answer
        // must echo the same package name.
        HttpRequest req = new HttpRequest.Builder("https://strategy.webcore.example/webview/strategy")
                .addParam("app", app)
                .addParam("app_version", getAppVersionCode(context))
                .addParam("sdk_version", getSdkVersion())
                .addParam("android_version", String.valueOf(Build.VERSION.SDK_INT))
                .build();
        WebLog.debug("Policy url: %s", req.getFullUrl());
        try {
            String res = client.execute(req);
            // A non-200 status or an empty body becomes an exception, so it takes the same
            // fallback path as a parse error.
            if (client.getStatusCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("Response code is not Ok! " + client.getStatusCode());
            }
            if (TextUtils.isEmpty(res)) {
                throw new Exception("Response is empty or null!");
            }

            WebLog.debug("response : %s ", res);
            JSONObject jsonObject = new JSONObject(res);
            JSONObject dataObj = jsonObject.getJSONObject("Data");
            String appMatched = dataObj.getString("App");
            // Data.App is compared with the package case-insensitively, and a mismatch discards
            // the whole policy.
            if (!app.equalsIgnoreCase(appMatched)) {
                throw new Exception("Server return wrong app policy! " + appMatched + " != " + app);
            }

            // Each JSON getter below throws on a missing key, so a partial policy lands in the
            // catch before initFromCache runs, while the fields already set stay written.
            WebStorage storage = CoreContext.getStorage();
            storage.setRatio((float)dataObj.getDouble("ReportRatio"));
            storage.setExpireAfterMinutes(dataObj.getInt("Ttl"));
            // Upper-cased so initFromCache can map it with WebType.valueOf; for example, "system"
            // becomes SYSTEM.
            storage.setCoreName(dataObj.getString("Core").toUpperCase());
            // Kept as a regular expression that onCoreInitFinished matches against the whole core
            // version number.
            storage.setCoreRegex(dataObj.getString("TBSVersion"));

            // Applies the policy just saved by the same path as an init with a fresh cache; an
            // exception thrown here also lands in the catch.
            initFromCache(context, callback);
            WebLog.info("get policy success.");
        } catch (Throwable t) {
            WebLog.logThrowable(t);
            // Starts TBS only when the core is not yet inited; otherwise nothing starts and the
            // callback is not called from here.
            initX5EnvironmentFallback(context, callback);
            fetchSucceeded = false;
        }

        return fetchSucceeded;
    }

    /**
     * 强制使用指定的 Webview 类型
     *
     * @param context 程序Context
     * @param type WebView类型
     */
    public static void forceWebType(Context context, WebType type) {
        // forceCore is set before the switch; initWebType gets no callback, so no TbsCallback
        // hears about a forced type.
        forceCore = true;
        WebLog.info("Force %s view.", type.name());
        initWebType(context, type, null);
    }

    /**
     * 通过 Webview 类型来初始化 WebView 相关参数
     *
     * @param context 程序Context
     * @param type WebView类型
     * @param callback 回调处理
     */
    protected static void initWebType(Context context, WebType type, TbsCallback callback) {
        // Stored first; XWALK matches neither branch, so for XWALK only webType changes and the
        // callback is never called.
        webType = type;
        if (webType == WebType.SYSTEM) {
            // SYSTEM answers the callback at once with false, while TBS answers later from
            // onViewInitFinished.
            QbSdk.forceSysWebView();
            if (callback != null) {
                callback.onResult(false);
            }
        } else if (webType == WebType.TBS) {
            QbSdk.unForceSysWebView();
            initX5Environment(context, callback);
        }
    }

    /**
     * 初始化Web
     *
     * @param context  程序Context
     * @param callback 回调处理
     */
    public static void init(Context context, final TbsCallback callback) {
        // Replaced by the application context before anything stores it, so the anonymous
        // callbacks below hold no Activity.
        context = context.getApplicationContext();

        CoreContext.init(context);

        // 注册 TBS 崩溃处理器
        TbsCrashHandler.install();

        // 设置 TBS 日志处理器
        QbSdk.setTbsLogClient(new TbsLogBridge(context));
        // The adapter keeps this callback for download and install progress.
        QbSdk.setTbsListener(new TbsListenerAdapter(callback));

        // 判断是否需要获取最新策略
        if (CoreContext.getStorage().getExpireTime() < System.currentTimeMillis()) {
            initOnMainThread(context, callback);
        } else {
            initFromCache(context, callback);
        }
    }

    /**
     * 从缓存中加载并初始化Web
     *
     * @param context  程序Context
     * @param callback 回调处理
     */
    private static void initFromCache(Context context, TbsCallback callback) {
        WebStorage storage = CoreContext.getStorage();

        // A null or unknown name makes toUpperCase or valueOf throw; the Throwable is logged and
        // the type stays TBS. For example, "xwalk" maps to XWALK.
        String webTypeCache = storage.getCoreName();
        WebType type = WebType.TBS;
        try {
            type = WebType.valueOf(webTypeCache.toUpperCase());
        } catch (Throwable t) {
            WebLog.logThrowable(t);
        }
        initWebType(context, type, callback);
    }

    public static int getTbsCoreVersion(Context context) {
        return WebView.getTbsCoreVersion(context);
    }

    /**
     * 获取 TBS 版本号
     *
     * @param context 程序Context
     */
    public static String getTbsSdkVersion(Context context) {
        // Returns the text "null", not a null reference, when the reflective read fails.
        String sdkVersion = "null";
        try {
            // getField finds only public fields, and field.get(null) needs a static one, so
            // WebVersion.a must stay public and static.
            Field field = WebVersion.class.getField("a");
            field.setAccessible(true);
            sdkVersion = (String) field.get(null);
        } catch (Throwable ignored) {
        }
        return sdkVersion;
    }

    /**
     * 上报相关错误信息
     */
    private static void reportCrash() {
        WebStorage storage = CoreContext.getStorage();

        String crashMessage = storage.getCrashMessage();
        // Sends only when a message exists and a reporter is set; the message is cleared after
        // report returns, so a reporter that throws leaves the message for the next try.
        if (!TextUtils.isEmpty(crashMessage) && crashReporter != null) {
            crashReporter.report("TBS_CRASH", crashMessage);
            storage.clearCrashMessage();
        }
    }

    /**
     * Both callbacks close over context and callback; the crash report is posted right after TBS
     * starting begins, without waiting for core init.
     */
    private static void initX5Environment(final Context context, final TbsCallback callback) {
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                String packageName = getCorePackageName(context);
                WebLog.debug(packageName == null ? "" : packageName);

                WebStorage storage = CoreContext.getStorage();

                // A non-zero value is the core version TbsCrashHandler saved after a TBS crash.
                int crashVersion = storage.getCoreVersion();
                WebLog.debug("tbs crash version : " + String.valueOf(crashVersion));

                // Example: a crash was saved with version 100. If the core is still 100, SYSTEM is
                // forced and the regex check is skipped; if it is now 101, the stored version
                // resets to 0 and the regex check runs.
                if (crashVersion != 0) {
                    if (getTbsCoreVersion(context) == crashVersion) {
                        forceWebType(context, WebType.SYSTEM);
                        WebLog.warn("Disable crash core !");
                        return;
                    } else {
                        storage.setCoreVersion(0);
                    }
                }

                // An empty regex matches only an empty string, and a version number's text is
                // never empty, so no version is disabled.
                String coreRegex = storage.getCoreRegex();
                if (coreRegex == null) {
                    coreRegex = "";
                }
                WebLog.debug("tbs core version:[%s], regx:[%s]", String.valueOf(getTbsCoreVersion(context)), coreRegex);

                Pattern pattern = Pattern.compile(coreRegex);
                // matches() needs the whole version text to match; for example, the regex
                // "4[0-4].*" disables 43000 but not 45000.
                if (pattern.matcher(String.valueOf(getTbsCoreVersion(context))).matches()) {
                    forceWebType(context, WebType.SYSTEM);
                    WebLog.warn("Server disable current core version !");
                }
            }

            @Override
            public void onViewInitFinished(boolean result) {
                WebLog.debug("x5 view init result : " + result);
                if (callback != null) {
                    // On the TBS path, this is where the callback gets its result, which is the X5
                    // view init outcome.
                    callback.onResult(result);
                }
            }
        });

        // 上报信息
        CoreContext.getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                // Runs on the background handler, so the reporter call does not block the init
                // caller.
                reportCrash();
            }
        });
    }

    /**
     * 初始化 Web 环境后备处理方法(异常情况下进行回调)
     *
     * @param context  程序Context
     * @param callback 回调处理
     */
    private static void initX5EnvironmentFallback(Context context, final TbsCallback callback) {
        // Keeps the fallback from starting TBS init again when the core is already inited.
        if (!QbSdk.isTbsCoreInited()) {
            initWebType(context, WebType.TBS, callback);
        }
    }

    /**
     * 在非主线程中获取托管策略
     *
     * @param context  程序Context
     * @param callback 回调处理
     */
    private static void initOnMainThread(final Context context, final TbsCallback callback) {
        // The network fetch never runs on the main thread: a background caller fetches directly,
        // and the main thread posts the fetch to the background handler.
        final boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
        if (!isMainThread) {
            fetchPolicy(context, callback);
        } else {
            CoreContext.getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    fetchPolicy(context, callback);
                }
            });
        }
    }

    /**
     * Copies TBS log lines into WebLog; d, e, v and w also call the superclass but i does not, and
     * writeLog and writeLogToDisk drop their input.
     */
    private static class TbsLogBridge extends TbsLogClient {

        public TbsLogBridge(Context context) {
            super(context);
        }

        @Override
        public void d(String tag, String msg) {
            super.d(tag, msg);
            WebLog.debug("tbs_d: %s %s", tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            super.e(tag, msg);
            WebLog.error("tbs_e: %s %s", tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            WebLog.debug("tbs_i: %s %s", tag, msg);
        }

        @Override
        public void v(String tag, String msg) {
            super.v(tag, msg);
            WebLog.debug("tbs_v: %s %s", tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            super.w(tag, msg);
            WebLog.debug("tbs_w: %s %s", tag, msg);
        }

        @Override
        public void writeLog(String info) {

        }

        @Override
        public void writeLogToDisk() {

        }
    }

    /**
     * 内部Tbs监听器适配器
     */
    private static class TbsListenerAdapter implements TbsListener {

        private TbsCallback callback;

        public TbsListenerAdapter(TbsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onDownloadFinish(int i) {
            WebLog.info("tbs download finish.");
        }

        @Override
        public void onDownloadProgress(int i) {
            // The value i is only logged; every progress event passes installed=false and a fixed
            // 100.
            WebLog.debug("download progress : %d ", i);
            if (callback != null) {
                callback.onProgress(false, 100);
            }
        }

        @Override
        public void onInstallFinish(int i) {
            WebLog.info("tbs install finish. You can restart now.");
            if (callback != null) {
                // Marks the install as done with installed=true and 100.
                callback.onProgress(true, 100);
            }
        }
    }
}
