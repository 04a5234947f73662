/*
 * Sets up the application process in two stages. In attachBaseContext, when the VM version is not
 * 2.1 or higher and the process is not the ":miniProcess" one, it installs secondary dex files
 * with MultiDex. Before installing, it waits for MultDexIntentService whenever the SHA1 of
 * classes2.dex in the APK manifest differs from the digest saved in shared preferences. In
 * onCreate, guarded starts and the mini process skip all setup. Otherwise it runs config,
 * monitoring, statistics, crash capture and EventBus setup in order, hands the rest to a
 * background task, and adds push and share setup in the main process only. onTrimMemory finishes
 * extra activities under running-memory pressure.
 */
package com.renvozo.meipaimv;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.account.login2.MTAccountWorker;
import com.renvozo.meipaimv.api.net.ApiNetClient;
import com.renvozo.meipaimv.community.feedline.tag.ActivityStackManager;
import com.renvozo.meipaimv.community.share.ShareHelper;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.service.MultDexIntentService;
import com.renvozo.meipaimv.statistics.CrashReporter;
import com.renvozo.meipaimv.statistics.StatisticsTracker;
import com.renvozo.meipaimv.push.PushHelper;
import com.renvozo.meipaimv.util.ActivityTracker;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.WorkThreadManager;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;
import com.renvozo.meipaimv.util.location.LocationHelper;
import com.renvozo.meipaimv.util.watchdog.ApmManager;
import com.renvozo.meipaimv.util.watchdog.boot.WatchdogBootstrap;
import com.renvozo.meipaimv.util.watchdog.monitor.MonitorManager;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.secret.MTCryptConfig;
import com.renvozo.secret.MtSecret;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.youyanvideo.SubscriberIndex;
import com.startup.guard.StartupGuard;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeiPaiApplication extends BaseApplication {

    /**
     * Wall-clock milliseconds taken as the very first step of onCreate, before any early return,
     * so it is set even in processes that skip setup; it stays 0 until onCreate runs.
     */
    public static long startTime = 0L;

    /**
     * The running application (under a test host it may be the plain {@link BaseApplication}).
     */
    public static BaseApplication getInstance() {
        return getBaseApplication();
    }

    public static Context getAppContext() {
        return getContext();
    }

    /**
     * Written once in onCreate and read later by the background task; null when the process lookup
     * failed, which makes both the mini-process and main-process checks false.
     */
    private String curProcessName;

    /**
     * 在工作线程中预先初始化单例
     */
    private void preInitSingletons() {
        WorkThreadManager.getInstance().post(new NamedTask("preInitSingleton") {
            @Override
            public void run() {
                // A failure creating LocalDataManager is only printed, so ApiNetClient is still
                // created afterwards; an exception from ApiNetClient is not caught here.
                try {
                    LocalDataManager.getInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ApiNetClient.getInstance();
            }
        });
    }

    /**
     * The whole string must be major.minor with an optional .patch. For example, "2.1.0" gives 2
     * and 1 and returns true, "3.0" returns true, and "2.0" or "1.6.0" returns false. A null or
     * non-matching value such as "2.1-beta" also returns false, which sends attachBaseContext down
     * the MultiDex path.
     */
    private static boolean isVmVersionSupported(final String vmVersion) {
        boolean supported = false;
        if (vmVersion != null) {
            final Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)(\\.\\d+)?").matcher(vmVersion);
            if (matcher.matches()) {
                try {
                    int major = Integer.parseInt(matcher.group(1));
                    int minor = Integer.parseInt(matcher.group(2));
                    supported = major > 2 || major == 2 && minor >= 1;
                } catch (final NumberFormatException ignored) {
                }
            }
        }
        return supported;
    }

    /**
     * 获取classes2.dex的sha1的值
     */
    private String getDex2Sha1(Context originApp) {
        // Opens the installed APK as a jar and reads the per-entry manifest attributes for
        // classes2.dex. It returns null when there is no such entry, no SHA1-Digest value, or any
        // failure, including a missing manifest. The finally block closes the jar on every path,
        // including the early return.
        ApplicationInfo appInfo = originApp.getApplicationInfo();
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(appInfo.sourceDir);

            Manifest manifest = jarFile.getManifest();
            Attributes attributes = manifest.getEntries().get("classes2.dex");
            if (null != attributes) {
                String sha1 = attributes.getValue("SHA1-Digest");
                return sha1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != jarFile) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    String getCurrentProcessName(Context context) {
        try {
            // Matches this process's pid against the running-process list. It returns null when no
            // entry matches or when anything throws, and that exception is swallowed.
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            for (android.app.ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    boolean isMiniProcess(String pname) {
        // Null or empty names are never treated as the mini process.
        return !TextUtils.isEmpty(pname) && pname.contains(":miniProcess");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super must run first so the base context can serve getApplicationInfo and
        // getSharedPreferences to the dex checks below. A null process name counts as not mini, so
        // MultiDex still installs when the lookup fails.
        super.attachBaseContext(base);
        if (!isVmVersionSupported(System.getProperty("java.vm.version"))) {
            if (!isMiniProcess(getCurrentProcessName(this))) {
                // 如果vm不支持,则走multidex
                if (isDex2ShaChanged(base)) {
                    // 调用Service执行dex优化，并等待其完成
                    waitForMultiDexService(base);
                }
                // Runs whether or not the wait ended with a matching digest, because
                // waitForMultiDexService gives up after its time limit.
                MultiDex.install(this);
            }
        }
    }

    boolean isDex2ShaChanged(Context origApp) {
        // A null digest returns false, so an APK without a classes2.dex manifest entry never
        // triggers the wait. A missing saved value counts as changed, as on the first launch after
        // install.
        String dex2Sha1 = getDex2Sha1(origApp);
        // 判断sha1值是否与记录值一致
        if (dex2Sha1 != null) {
            SharedPreferences sp = origApp.getSharedPreferences("multi_dex_config", Context.MODE_MULTI_PROCESS);
            String orDex2Sha1 = sp.getString("meipai_key_dex2_sha2", null);
            if (!dex2Sha1.equals(orDex2Sha1)) {
                // sha1不一致，需要执行dex优化
                return true;
            }
        }
        return false;
    }

    boolean isMainProcess(String pname) {
        // Only names without a ':' suffix count as main; null counts as not main.
        return pname != null && !pname.contains(":");
    }

    public void waitForMultiDexService(Context origApp) {
        // Starts the service, then blocks the caller, here attachBaseContext, re-reading the saved
        // digest every 200 ms. The loop ends only once the stored value under
        // "meipai_key_dex2_sha2" matches the current digest, as saveDex2Sha writes it, or the
        // limit passes. For example, if the value is never written, roughly 50 checks over 10 s
        // run before the break.
        Intent intent = new Intent("ACTION_MULT_DEX");
        intent.setClass(this, MultDexIntentService.class);
        startService(intent);
        long currentMs = System.currentTimeMillis();
        long maxWaitTime = 10 * 1000;// 10s
        if (Build.VERSION.SDK_INT < 12) {
            maxWaitTime = 20 * 1000;// 20s
        }
        boolean dexChanged = true;
        while (dexChanged) {
            // 检查dex优化是否已完成
            dexChanged = isDex2ShaChanged(origApp);
            try {
                // Time is tested after each digest read, so one last read can happen just past the
                // limit.
                if (dexChanged && System.currentTimeMillis() - currentMs < maxWaitTime) {
                    // 休眠200ms
                    Thread.sleep(200);
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                // An interrupt skips that sleep and the loop immediately re-checks the digest.
                e.printStackTrace();
            }
        }
    }

    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        return super.createConfigurationContext(overrideConfiguration);
    }

    public void saveDex2Sha(Context origApp) {
        // Uses MODE_MULTI_PROCESS and a synchronous commit, so a process polling the same
        // preferences file can observe the new digest.
        SharedPreferences sp = origApp.getSharedPreferences("multi_dex_config", Context.MODE_MULTI_PROCESS);
        sp.edit().putString("meipai_key_dex2_sha2", getDex2Sha1(origApp)).commit();
    }

    @Override
    public void onCreate() {
        startTime = System.currentTimeMillis();

        // Checked even before super.onCreate, so a skipped start leaves every library
        // uninitialised.
        if (StartupGuard.shouldSkip(this)) {
            return;
        }
        curProcessName = getCurrentProcessName(this);
        if (isMiniProcess(curProcessName)) {
            // 小进程直接退出，不做任何初始化
            return;
        }

        // Reached only in non-mini processes; everything from here runs synchronously on the
        // calling thread in the order shown.
        super.onCreate();
        StartupGuard.init(this);
        WatchdogBootstrap.init(this);
        ApplicationConfigure.getInstance().loadVersionInfo(this);
        String channels = ApplicationConfigure.getChannelId();
        // An empty channel id is passed to the statistics setup as "unknown".
        if (TextUtils.isEmpty(channels)) {
            channels = "unknown";
        }
        if (AppUtils.isMainProcessName(curProcessName)) {
            PushHelper.initSmallIcon();
        }

        // 启动看门狗
        MonitorManager.getInstance().start();
        // 初始化各种统计
        StatisticsTracker.initAnalytics(this);
        StatisticsTracker.initUmeng(this, channels);

        // 初始化异常捕获
        CrashReporter.init(this);

        // EventBus throws if a default instance already exists; that failure is only logged with
        // the process name and startup continues.
        try {
            EventBus.builder().addIndex(new SubscriberIndex()).installDefaultEventBus();
        } catch (Exception e) {
            Debug.logError("EventBus crash curProcessName " + curProcessName);
        }

        ToastUtils.bindContext(getApplicationContext());
        LocationHelper.getInstance(); //预加载定位
        // 其余初始化交给后台任务执行
        TaskExecutor.execute(new NamedTask("MeiPaiApplication.onCreate") {
            @Override
            public void run() {
                MTPermission.init(MeiPaiApplication.this);
                MTCryptConfig.init(MeiPaiApplication.this);
                Debug.setDebugLevel(Debug.DebugLevel.ERROR);
                if (ApplicationConfigure.isInternalBuild()) {
                    Debug.setDebugLevel(Debug.DebugLevel.VERBOSE);
                }
                if (isMainProcess(curProcessName)) {
                    Glide.get(BaseApplication.getApplication());
                    preInitSingletons();

                    ActivityTracker.getInstance().register(MeiPaiApplication.this);
                    ApmManager.init(MeiPaiApplication.this);

                    MtSecret.mpValidate(MeiPaiApplication.this);
                    MTAccountWorker.setupAccountSdk();//初始化帐号
                    ConnectStateReceiver.updateNetworkState();

                    CommonWebView.initEnvironment(MeiPaiApplication.this);
                }
            }
        });

        // Push and share setup run synchronously, and only in the main process.
        if (isMainProcess(curProcessName)) {
            PushHelper.initialize();
            ShareHelper.initSinaWeibo(this);
        }
    }


    /**
     * 运行中内存不足时（level 5、10、15）释放多余的页面
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // The process name is looked up again on each call instead of reusing curProcessName.
        String curProcessName = getCurrentProcessName(this);
        if (isMiniProcess(curProcessName)) {
            return;
        }
        if (getApplication() == null) {
            return;
        }
        // Only the three running levels finish extra activities; the fall-through into default
        // adds nothing, and every other level is ignored.
        switch (level) {
            case TRIM_MEMORY_RUNNING_CRITICAL:
            case TRIM_MEMORY_RUNNING_LOW:
            case TRIM_MEMORY_RUNNING_MODERATE:
                ActivityStackManager.finishExtraActivities();
            default:
        }
    }
}
