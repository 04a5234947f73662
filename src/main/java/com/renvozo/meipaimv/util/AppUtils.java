/*
 * Static helpers for the running app: they read its own package data (version code and name,
 * package name, build-time metadata and a digest of its signing certificate), record first-launch
 * and upgrade state in a shared-preferences file, ask ActivityManager which task or activity is in
 * front, and start activities, shortcuts, dialogs and a download page. getVersionCode,
 * getVersionName and getPackageName all go through getCurrentPackageInfo. getPackageName also
 * feeds getBuildTime and the foreground checks, so when the package lookup fails those checks
 * compare against an empty string. getLaunchState and getOldVersionCode share one preferences
 * file, and the old version code is written only when recordLaunchState sees a version change.
 */
package com.renvozo.meipaimv.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.prefs.SharedPrefsUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.api.error.ErrorHandlerManager;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.meipaimv.statistics.IllegalSignReporter;
import com.renvozo.secret.MtSecret;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONObject;

public class AppUtils {

    public static final String TAG = AppUtils.class.getSimpleName();

    /**
     * The four keys below are read and written in the preferences file named by
     * recordLaunchState's key argument; getLaunchState and getOldVersionCode both use
     * "software_information".
     */
    static String firstRunKey = "isFirstRun";  // 启动key
    public static String versionCodeKey = "versioncode"; // 版本号
    private static String oldVersionCodeKey = "oldversioncode"; // 旧版本号
    private static String installTimestampKey = "INSTALL_TIMESTAMP";//安装时间
    private static String updateTimestampKey = "UPDATE_TIMESTAMP";//升级时间

    public static String langSimplifiedChinese = "simplechinese";
    public static String langTraditionalChinese = "traditionalchinese";
    public static String langEnglish = "english";


    /**
     * 获取启动状态
     *
     * @param context
     * @return launchState		equal 0：非首次启动且未升级  1：首次启动 2：升级
     */
    public static int getLaunchState(Context context) {
        // This file is the one getOldVersionCode reads. Each call can rewrite it: after a first
        // run or an upgrade, a second call in the same launch returns 0, because the flag and
        // version code are already updated in memory.
        return recordLaunchState(context, "software_information");
    }

    /**
     * Returns null when the package manager cannot find the app's own package, because
     * getPackageInfoByName swallows NameNotFoundException.
     */
    public static PackageInfo getCurrentPackageInfo() {

        return getPackageInfoByName(BaseApplication.getBaseApplication().getPackageName());
    }

    /**
     * 获取应用的编译时间
     *
     * @param application
     * @return
     */
    public static String getBuildTime(Application application) {
        // Stays empty when the package lookup fails. GET_META_DATA asks the package manager to
        // fill in the application meta-data, and the BUILD_TIME entry is read from it.
        String buildTime = "";
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = application.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            buildTime = applicationInfo.metaData.getString("BUILD_TIME");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return buildTime;
    }

    /**
     * 启动一个app
     *
     * @param context
     * @param packageName 包名
     */
    public static void startAppByPackage(Context context, String packageName) {
        Debug.debug("MPPush", "startApp context=" + context + " packageName= " + packageName);
        // A null context or an empty package name does nothing. Any exception thrown while
        // resolving or starting the launch intent is printed and dropped.
        if (!TextUtils.isEmpty(packageName) && context != null) {
            try {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 引导下载
     */
    public static void showDownloadDialog(final FragmentActivity activity) {

        // The builder is given the application context. The activity is used only for its fragment
        // manager and, when the positive button is pressed, as the context for openDownloadPage.
        AlertDialogFragment dialog = new AlertDialogFragment.Builder(BaseApplication.getApplication())
                .setMessage(AppResources.StringResIds.secure_hint)
                .setPositiveButton(AppResources.StringResIds.download_now, new AlertDialogFragment.ItemClickListener() {
                    @Override
                    public void onItemSelected(int index) {
                        openDownloadPage(activity);
                    }
                }).setCancelable(false).create();

        // show can throw, for example once the activity has saved its state; the error is logged
        // and the dialog is simply not shown.
        try {
            dialog.show(activity.getSupportFragmentManager(), AlertDialogFragment.TAG);
        } catch (Exception e) {
            Debug.error(e);
        }
    }

    public static void startActivityWithTransition(@Nullable View v, @NonNull BaseFragment fragment, Intent intent) {
        // The scale-up animation needs a source view and API 16 (JELLY_BEAN), and it grows from
        // the view's top-left corner across the view's full width and height. If building the
        // options or starting with them throws, the intent is started once more without options.
        if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
                fragment.startActivity(intent, options.toBundle());
            } catch (Exception e) {
                fragment.startActivity(intent);
                e.printStackTrace();
            }
        } else {
            fragment.startActivity(intent);
        }
    }

    /**
     * 创建桌面应用图标
     *
     * @param cls           跳转的目标Activity类
     * @param appName       标题
     * @param appIconResRid 图标资源ID
     */
    public static void createDesktopShortcut(Class<?> cls, String appName, int appIconResRid) {
        /* 获取启动自己的Intent */
        Intent serviceIntent = new Intent();
        /* 设置此启动关系属于哪个包 */
        serviceIntent.setClass(BaseApplication.getBaseApplication(), cls);
        /* 设置为程序的主入口 */
        serviceIntent.setAction(Intent.ACTION_MAIN);
        /* 定义运行服务的类别 */
        serviceIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // These flags make the shortcut open the activity in its own task, reset to its root if
        // that task already exists.
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        /* 创建桌面快捷图标 */
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // The icon is resolved against the application's own package, so appIconResRid must be a
        // resource of this app.
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
                BaseApplication.getBaseApplication(), appIconResRid);
        /* 添加属性：桌面图标名称 */
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        /* 添加属性：上面对象的启动意图 */
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, serviceIntent);
        /* 不允许重复创建 */
        shortcutIntent.putExtra("duplicate", false);
        /* 设置属性：显示图标 */
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        /* 调用广播建立图标 */
        BaseApplication.getBaseApplication().sendBroadcast(shortcutIntent);
    }

    /***
     * 发送错误信息
     */
    public static void sendErrorMessage(JSONObject objCallBack) {
        // Null or empty JSON is ignored. Otherwise the "msg" value is wrapped in an ErrorBean with
        // the fixed code 10120 and passed to ErrorHandlerManager; optString makes a missing "msg"
        // an empty string.
        if (objCallBack != null && objCallBack.length() > 0) {
            ErrorBean errorBean = new ErrorBean();
            errorBean.setError_code(10120);
            errorBean.setError(objCallBack.optString("msg"));
            ErrorHandlerManager.getInstance().handleError(errorBean);
        }
    }

    /**
     * 重打包检测
     *
     * @param activity
     */
    public static boolean checkSecurity(Activity activity) {
        // A null activity returns false without a report. Any Throwable from
        // MtSecret.mpScurityCheck, errors included, is logged and counts as a failed check, and
        // each failed check is reported through IllegalSignReporter.
        boolean ret = false;
        if (activity != null) {
            try {
                ret = MtSecret.mpScurityCheck();
            } catch (Throwable t) {
                Debug.debug(t);
            }
            if (!ret)
                IllegalSignReporter.reportIllegalSign(activity);
        }
        return ret;
    }


    /**
     * Intent是否可以被解析
     *
     * @param ctx
     * @param intent
     * @return
     */
    public static boolean isIntentResolvable(Context ctx, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities with the DEFAULT category, the ones an implicit
        // startActivity can reach; the result is true when at least one matches.
        PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return activities != null && activities.size() > 0;
    }


    public static boolean isTopActivityIn(Context ctx, String[] activityNames) {
        boolean isFront = false;
        // A null or empty list of names makes the result false at once.
        if (activityNames != null && activityNames.length > 0) {
            isFront = true;
        }

        if (isFront) {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if (am.getRunningTasks(1) != null) {
                // If the running-task list is null or empty, the method answers true without
                // comparing any names.
                if (am.getRunningTasks(1).size() <= 0) {
                    return true;
                }
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                String currentPackageName = cn.getPackageName();
                // When the top task belongs to another package, the result stays true from the
                // check above. Only when this app's own activity is on top does the answer depend
                // on the names. Example: with names {"x.MainActivity"}, our x.MainActivity on top
                // gives true, another of our activities gives false, and another app on top gives
                // true.
                if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
                    isFront = false;
                    String topActivityName = cn.getClassName();
                    // Names are compared for exact equality with ComponentName.getClassName, so
                    // they must be fully qualified class names.
                    for (String name : activityNames) {
                        if (TextUtils.isEmpty(topActivityName)
                                || !topActivityName.equals(name)) {
                        } else {
                            isFront = true;
                            break;
                        }
                    }
                }
            }
        }
        return isFront;
    }

    /**
     * 应用是否已安装
     */
    public static boolean isPackageInstalled(String packageName) {
        // 通过PackageInfo，如果捕获到异常，说明指定的包名或类名不存在
        PackageInfo packageInfo = AppUtils.getPackageInfoByName(packageName);
        return packageInfo != null;
    }


    public static boolean isAppTopActivityIn(String[] activityNames) {
        return isTopActivityIn(BaseApplication.getApplication(), activityNames);
    }

    /**
     * 获取应用版本号
     *
     * @return
     */
    public static int getVersionCode() {
        PackageInfo pkgInfo = getCurrentPackageInfo();
        return pkgInfo == null ? 0 : pkgInfo.versionCode;
    }

    /**
     * 获取应用旧版本号
     *
     * @return
     */
    public static int getOldVersionCode(Context context) {

        // Mode 0 is MODE_PRIVATE. The result is 0 until recordLaunchState has seen a version
        // change, because only its upgrade branch writes this key.
        SharedPreferences sp = context.getSharedPreferences("software_information", 0);
        return sp.getInt(oldVersionCodeKey, 0);
    }

    /**
     * 更新启动状态，如果是第一次启动则记录时间，并更新启动状态和版本号
     *
     * @param context 上下文
     * @param key     记录点
     * @return 0:已经启动+未更新 1：首次启动 2：升级
     */
    private static int recordLaunchState(Context context, String key) {
        int launchState = 0;
        try {
            SharedPreferences sp = context.getSharedPreferences(key, 0);
            // If getPackageInfo throws NameNotFoundException, it lands in the catch below, like
            // any other failure in this block.
            int currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            SharedPreferences.Editor editor = sp.edit();
            // A missing flag defaults to true, so a fresh or cleared preferences file counts as a
            // first run.
            boolean firstRun = sp.getBoolean(firstRunKey, true);
            if (firstRun) { // 第一次启动
                launchState = 1;
                editor.putBoolean(firstRunKey, false);
                editor.putInt(versionCodeKey, currentVersionCode);
                long current = System.currentTimeMillis();
                editor.putLong(installTimestampKey, current);
                // On a first run, both timestamps start at the same install time.
                editor.putLong(updateTimestampKey, current);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
            } else {
                int lastVerionCode = sp.getInt(versionCodeKey, 0);
                // Any difference counts as an upgrade, a lower code included. Example: stored 57,
                // installed 58 returns 2; oldversioncode becomes 57 and versioncode 58, and
                // UPDATE_TIMESTAMP is set to now while INSTALL_TIMESTAMP is kept.
                if (lastVerionCode != currentVersionCode) { // 已经更新
                    launchState = 2;
                    editor.putInt(oldVersionCodeKey, sp.getInt(versionCodeKey, 120));
                    editor.putInt(versionCodeKey, currentVersionCode);
                    long current = System.currentTimeMillis();
                    editor.putLong(updateTimestampKey, current);
                    editor.apply();
                } else // 非首次启动且未升级
                    launchState = 0;
            }

        } catch (Exception e) {
            Debug.warn(e);
            // Failures are logged and reported as 0, so callers see a normal launch.
            launchState = 0;
        }
        return launchState;
    }

    /**
     * Returns null instead of throwing when the package is not installed; isPackageInstalled
     * relies on this.
     */
    public static PackageInfo getPackageInfoByName(String packageName) {

        PackageInfo info = null;
        try {
            PackageManager manager = BaseApplication.getBaseApplication().getPackageManager();
            info = manager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
        }
        return info;
    }

    /**
     * Looks at up to three recent tasks and returns true at the first task whose root activity
     * belongs to this app and whose root class differs from the given activity's class. Tasks
     * rooted in other packages, or with an empty package name, are skipped. Example: if the given
     * activity is the root of the app's only task, the result is false.
     */
    public static boolean isOtherAppInFront(Activity activity) {
        boolean isFront = false;
        ActivityManager activityManager = (ActivityManager) BaseApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        String activityName = activity.getClass().getName();
        List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(3);
        if (appProcesses != null && appProcesses.size() > 0) {
            for (int i = 0; i < appProcesses.size(); i++) {
                ActivityManager.RunningTaskInfo taskInfo = appProcesses.get(i);
                ComponentName baseActivity = taskInfo.baseActivity;
                String baseActivityPackageName = baseActivity.getPackageName();
                if (TextUtils.isEmpty(baseActivityPackageName)) {
                    continue;
                }
                if (baseActivityPackageName.equals(getPackageName())) {
                    String baseActivityName = baseActivity.getClassName();
                    Debug.debug(TAG, "activityName=" + activityName + " baseActivity = " + baseActivityName);
                    if (!activityName.equals(baseActivityName)) {
                        isFront = true;
                        break;
                    }

                }
            }
        }
        return isFront;
    }

    /**
     * 获取当前应用版本名称
     *
     * @return
     */
    public static String getVersionName() {
        PackageInfo pkgInfo = getCurrentPackageInfo();
        // Gives an empty string, not null, when the lookup fails.
        return pkgInfo == null ? "" : pkgInfo.versionName;
    }


    public static boolean isAppInForeground(Context context) {
        boolean isFront = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // True only when the most recent task's top activity belongs to this app's package; a null
        // or empty task list gives false.
        if (am.getRunningTasks(1) != null && am.getRunningTasks(1).size() > 0) {
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            String currentPackageName = cn.getPackageName();
            if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
                isFront = true;
            }
        }
        return isFront;
    }


    public static boolean isMainProcessName(String processName) {
        // Android names a secondary process as package:suffix, so a colon marks a non-main
        // process; null gives false.
        return processName != null && !processName.contains(":");
    }

    /**
     * 获取应用包名
     *
     * @return
     */
    public static String getPackageName() {
        PackageInfo pkgInfo = getCurrentPackageInfo();
        return pkgInfo == null ? "" : pkgInfo.packageName;
    }

    /**
     * 获取根据包名获取入口Activity
     *
     * @return
     */
    public static String getLauncherActivityName(String packageName) {
        // Empty input throws instead of using the fallback name below.
        if (TextUtils.isEmpty(packageName))
            throw new IllegalArgumentException("packageName is empty!");
        try {
            PackageManager pm = BaseApplication.getBaseApplication().getPackageManager();
            // 查询该包的启动入口
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setPackage(packageName);
            // setPackage already limits the query to that package, so the first launcher activity
            // whose package matches is returned.
            List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
            int size = apps.size();
            for (int i = 0; i < size; i++) {
                ResolveInfo resInfo = apps.get(i);
                String packageName_temp = resInfo.activityInfo.packageName;
                String activityName = resInfo.activityInfo.name;
                if (packageName.equals(packageName_temp)) {
                    return activityName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both "no matching activity" and any exception end here: the fixed StartupActivity class
        // name is returned whatever package was asked for.
        return "com.renvozo.meipaimv.StartupActivity";
    }

    /**
     * 通过Url打开下载页
     */
    public static void openDownloadPage(Context context) {
        // If the view intent cannot be started, for example when no app handles it, a toast with
        // the disenable_download_url string is shown instead.
        try {
            String url = "http://download.example/app.apk";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(BaseApplication.getBaseApplication().getString(AppResources.StringResIds.disenable_download_url));
        }
    }

    /**
     * 获取渠道ＩＤ
     */
    public static String getChannel() {
        return ApplicationConfigure.getChannelId();
    }

    /**
     * 获取当前进程名
     *
     * @param context
     * @return 进程名
     */
    public static String getCurrentProcessName(@NonNull Context context) {
        // Finds this process by matching its pid in the running-process list. Returns null when
        // the service, the list or a match is missing, and on any exception.
        int pid = android.os.Process.myPid();
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return null;
            }
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception ignored) {
            return null;
        }
        return null;
    }

    /**
     * Builds an uppercase, colon-separated hex MD5 of the first signing certificate only. Digest
     * bytes 0x0A, 0xFF, … give "0A:FF:…"; the 16 bytes make 32 hex digits and 15 colons. Returns
     * null when there is no application context or no signature, or when the package lookup or the
     * MD5 algorithm is unavailable.
     */
    public static String getSignatureMd5() {
        String md5 = null;
        Context context = BaseApplication.getApplication();
        if (context == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length > 0) {
                Signature signature = signatures[0];
                StringBuilder hexString = new StringBuilder();
                MessageDigest md5Digest = MessageDigest.getInstance("MD5");
                byte[] buffer = signature.toByteArray();
                md5Digest.update(buffer);
                byte[] digest = md5Digest.digest();
                for (int i = 0; i < digest.length; i++) {
                    if (i != 0) {
                        hexString.append(":");
                    }
                    // The & 255 turns the signed byte into the range 0..255, so -1 prints as ff
                    // rather than ffffffff. A single digit gets a leading zero, so every byte
                    // prints as two characters.
                    String str = Integer.toHexString(digest[i] & 255);
                    if (str.length() == 1) {
                        hexString.append('0');
                    }
                    hexString.append(str);
                }
                md5 = hexString.toString().toUpperCase();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (NoSuchAlgorithmException ignored) {
        }
        return md5;
    }


    /**
     * 在设置中保存原始渠道号
     */
    public static void saveOriginChannel() {
        // Stores whatever channel ApplicationConfigure returns now; a later call overwrites the
        // earlier value.
        SharedPrefsUtils.putString("meitu_data", "origin_channel", ApplicationConfigure.getChannelId());
    }

    /**
     * 从设置中获取原始渠道号
     */
    public static String loadOriginChannel() {
        // Gives an empty string if saveOriginChannel has never run.
        return SharedPrefsUtils.getString("meitu_data", "origin_channel", "");
    }

}
