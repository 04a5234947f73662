/*
 * Static device helpers for the push code. They read hidden system properties by reflection and
 * look up package versions and components through PackageManager. They also check notification
 * permission, write hidden fields of a vendor notification extension, and test in several ways
 * whether a process or service is alive. isPushServiceRunning chains four of those liveness
 * checks, from ActivityManager queries down to a shell command. Three static Field handles are
 * filled on first use by setFlymeNotificationIcon and reused afterwards. Many methods swallow
 * failures and fall back to 0, null, false or true instead of throwing.
 */
package com.renvozo.pushkit;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

public class SystemPushUtils {
    /**
     * Reflection handles cached after the first lookup, so later calls to setFlymeNotificationIcon
     * skip getDeclaredField.
     */
    private static Field       notificationExtInternalAppField;
    private static Field       notificationExtBitmapIconField;
    private static Field       flymeNotificationField;
    /**
     * Lower-cased once at class load, for comparison against lower-cased text.
     */
    public static final String HUAWEI = "Huawei".toLowerCase();
    public static final String HONOR  = "Honor".toLowerCase();

    /**
     * Reads the hidden property through the one-argument SystemProperties.get by reflection and
     * parses it as an int. A missing class, an empty or non-numeric value, or any other exception
     * yields 0.
     */
    public static int getEmuiApiLevel(Context context) {
        try {
            Class<?> cl = Class.forName("android.os.SystemProperties");
            Method method = cl.getDeclaredMethod("get", String.class);
            String emuiVersion = (String) method.invoke(cl, "ro.build.hw_emui_api_level");
            return Integer.parseInt(emuiVersion);
        } catch (Exception e) {
        }
        return 0;
    }


    /**
     * Looks up a resource by name and type in the app's own package. getIdentifier returns 0 when
     * nothing matches, for example for a misspelled layout name.
     */
    public static int getResourceId(Context context, String layoutName, String type) {
        return context.getResources()
                .getIdentifier(layoutName, type, context.getPackageName());
    }

    /**
     * A BitmapDrawable's bitmap is returned as is. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap of its intrinsic size. Math.max clamps each side to at least 1, because
     * drawables such as colors report -1 and createBitmap rejects sizes below 1. An unknown
     * package returns null.
     */
    public static Bitmap getAppIconBitmap(Context context, String packageName) {
        try {
            Drawable drawable = context.getPackageManager().getApplicationIcon(packageName);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the package and class name of the first matching activity, or null when none match.
     * MATCH_ALL turns off the platform's result filtering.
     */
    public static Pair<String, String> resolveActivityComponent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_ALL);
        if (resolveInfos == null || resolveInfos.size() == 0) {
            return null;
        }
        ResolveInfo resolveInfo = resolveInfos.get(0);
        return new Pair<>(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
    }

    /**
     * 获取系统属性
     */
    private static String getSystemProperty(String propName, String defaultVal) {
        // Stays null when any reflection step fails, so callers must tolerate null. On success,
        // the two-argument get returns defaultVal for an unset property.
        String line = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            line = (String) get.invoke(c, propName, defaultVal);
        } catch (ClassNotFoundException e) {
            PushHelper.getLogger().log("getSysProperty", e);
        } catch (NoSuchMethodException e) {
            PushHelper.getLogger().log("getSysProperty", e);
        } catch (IllegalAccessException e) {
            PushHelper.getLogger().log("getSysProperty", e);
        } catch (IllegalArgumentException e) {
            PushHelper.getLogger().log("getSysProperty", e);
        } catch (InvocationTargetException e) {
            PushHelper.getLogger().log("getSysProperty", e);
        }
        return line;
    }

    /**
     * Writes 1 into the notification's hidden extension field internalApp and, when a bitmap is
     * given, stores it as the extension's icon. Where the field or class does not exist, the
     * lookup throws and the call only logs.
     */
    public static void setFlymeNotificationIcon(Notification notification, Bitmap iconBitmap) {
        // 仅适用于Flyme系统
        try {
            if (flymeNotificationField == null) {
                flymeNotificationField = Notification.class.getDeclaredField("mFlymeNotification");
            }
            if (notificationExtInternalAppField == null) {
                Class<?> classMzNotification = Class.forName("android.app.NotificationExt");
                notificationExtInternalAppField = classMzNotification.getDeclaredField("internalApp");
                notificationExtInternalAppField.setAccessible(true);
                notificationExtBitmapIconField = classMzNotification.getDeclaredField("notificationBitmapIcon");
                notificationExtBitmapIconField.setAccessible(true);
            }
            // The extension object is read from this notification on each call; only the Field
            // handles are cached.
            Object obj = flymeNotificationField.get(notification);
            notificationExtInternalAppField.set(obj, 1);
            if (iconBitmap != null) {
                notificationExtBitmapIconField.set(obj, iconBitmap);
            }

        } catch (Exception e) {
            PushHelper.getLogger().log("flymeNotification", e);
        }
    }

    /**
     * Lower-cases the build display id and tests it for a fixed substring. An empty or unreadable
     * property gives false.
     */
    public static boolean isFlyme() {
        String rom = getSystemProperty("ro.build.display.id", "");
        if (!TextUtils.isEmpty(rom)) {
            rom = rom.toLowerCase();
            return rom.contains("flyme");
        }
        return false;
    }

    /**
     * Runs a shell command and reads the first output line, or before N the first line naming the
     * process. Returns false for an empty name and on any error.
     */
    public static boolean isProcessRunning(String processName) {
        // pidof api >= 24
        BufferedSource is = null;
        boolean res = false;

        try {
            if (TextUtils.isEmpty(processName)) {
                return false;
            } else {
                // pidof exists from N on, so newer systems query by exact name; older ones fall
                // back to ps.
                boolean isUpN = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N;
                String command;
                if (isUpN) {
                    command = "pidof " + processName;
                } else {
                    int first = 0;
                    int last = processName.length();

                    // Keeps at most the last 15 characters of the name for the ps argument. For
                    // example, a 20-character name yields substring(5, 20). The output is still
                    // scanned for the full name.
                    if (last - first >= 15) {
                        first = last - 15;
                    }

                    command = "ps " + processName.substring(first, last);
                }

                // The child process is not waited for; the reads below block until a line arrives
                // or the output stream ends.
                Process p = Runtime.getRuntime()
                        .exec(command);

                String line;
                is = Okio.buffer(Okio.source(p.getInputStream()));
                line = is.readUtf8Line();
                while (!isUpN && line != null && !line.contains(processName)) {
                    line = is.readUtf8Line();
                }
                if (TextUtils.isEmpty(line)) {
                    return false;
                } else {
                    // On N and later, any non-empty pidof output counts as running. Before N, a
                    // line of the output must also contain the full process name.
                    if (isUpN || line.contains(processName)) {
                        res = true;
                    }

                    return res;
                }
            }
        } catch (Exception e) {
            PushHelper.getLogger().log("process running", e);
        } finally {
            // Closing the buffered source also closes the process input stream that it wraps.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns the installed versionCode of the named package, or 0 when that package is not
     * installed.
     */
    public static int getHuaweiHwidVersionCode(Context context) {
        int hwcode = 0;

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.huawei.hwid", 0);
            if (packageInfo != null) {
                hwcode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return hwcode;
    }

    /**
     * Service counterpart of resolveActivityComponent: the first match wins, and the result is
     * null when there is none.
     */
    public static Pair<String, String> resolveServiceComponent(Context context, Intent intent) {

        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent,
                PackageManager.MATCH_ALL);
        if (resolveInfos == null || resolveInfos.size() == 0) {
            return null;
        }
        ResolveInfo resolveInfo = resolveInfos.get(0);
        return new Pair<>(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
    }

    /**
     * Builds an ACTION_VIEW intent for the deep link, restricted to one package, so only that
     * package's activities can match. A null result means the package cannot open the link.
     */
    public static Pair<String, String> resolveViewComponent(Context context, String packageName, String deepLink) {
        Uri uri = Uri.parse(deepLink);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(packageName);
        intent.setData(uri);
        return resolveActivityComponent(context, intent);
    }

    /**
     * Short-circuits in order: running services, app processes, running tasks, then the shell
     * command, stopping at the first true. The same string serves as a service process substring,
     * an app process substring and, in isTaskRunning, an exact package name. That step therefore
     * matches only when the name equals a package name.
     */
    public static boolean isPushServiceRunning(Context context, String processName) {
        boolean processExist = isServiceRunning(context, processName);

        if (!processExist) {
            processExist = isAppProcessRunning(context, processName);
        }

        if (!processExist) {
            processExist = isTaskRunning(context, processName);
        }

        if (!processExist) {
            processExist = isProcessRunning(processName);
        }
        return processExist;
    }

    /**
     * Same lookup as getHuaweiHwidVersionCode for another package; 0 means it is not installed.
     */
    public static int getXiaomiXmsfVersionCode(Context context) {
        int hwcode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.xiaomi.xmsf", 0);
            if (packageInfo != null) {
                hwcode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return hwcode;
    }

    /**
     * Substring match on the process names of up to 200 running services. For example, "com.a"
     * also matches "com.a:push". Services with no process name are skipped.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(200);
        if (serviceInfos.size() > 0) {
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                if (serviceInfo.process == null) {
                    continue;
                }
                if (serviceInfo.process.contains(serviceName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * From API 24 this asks NotificationManager directly. On 19 to 23 it calls the hidden
     * checkOpNoThrow with the OP_POST_NOTIFICATION code read by reflection. Every failure path and
     * every older API level reports true, so false comes only from an explicit answer.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                return nm.areNotificationsEnabled();
            } catch (Throwable e) {
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager appOps = (AppOpsManager)
                    context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // OP_POST_NOTIFICATION is static, so the argument passed to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Any mode other than MODE_ALLOWED, MODE_DEFAULT included, counts as disabled.
                return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException |
                    InvocationTargetException | IllegalAccessException | RuntimeException e) {
                return true;
            }
        }
        return true;
    }

    /**
     * 是否task在运行
     */
    public static boolean isTaskRunning(Context context, String packageName) {
        // Compares the base activity package of up to 100 tasks for exact equality. From Lollipop
        // on, getRunningTasks returns only the caller's own tasks to ordinary apps.
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfos = manager
                .getRunningTasks(100);
        if (taskInfos.size() > 0) {
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
                if (taskInfo.baseActivity.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns Build.DISPLAY, or an empty string if reading it throws.
     */
    public static String getBuildDisplay(Context context) {
        String res = "";
        try {
            res = Build.DISPLAY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Substring match on running app process names; the loop stops at the first hit and skips
     * entries with a null name.
     */
    public static boolean isAppProcessRunning(Context context, String processName) {
        boolean res = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processInfos) {
            if (runningAppProcessInfo.processName != null && runningAppProcessInfo.processName.contains(processName)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Resolves the activity in the given package that handles the fixed light-push action in the
     * default category. The result is null when that package declares no such activity.
     */
    public static Pair<String, String> resolveLightPushComponent(Context context, String packageName) {
        String lightPushAction = "action.send.light.push";
        Intent lightPushIntent = new Intent(lightPushAction);
        lightPushIntent.addCategory("android.intent.category.DEFAULT");
        lightPushIntent.setPackage(packageName);
        return SystemPushUtils.resolveActivityComponent(context, lightPushIntent);
    }

    /**
     * Loads the vendor SDK class by name and calls its static isSupportPush(Context). The result
     * is false when the class is absent, which loadClass logs as a warning, or when the call
     * throws.
     */
    public static boolean isOppoPushSupported(Context context) {
        boolean result = false;
        try {
            Class clazz = PushChannelProxy.loadClass("com.coloros.mcssdk.PushManager");
            if (clazz != null) {
                Method method = clazz.getMethod("isSupportPush", new Class[]{Context.class});
                result = (boolean) method.invoke(null, new Object[]{context});
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Reads name/value rows from a vendor content provider: one row names the push service
     * package, another holds an enable flag. Support requires the flag set, a package name, and a
     * version of at least 1200 in that package's metadata.
     */
    public static boolean isVivoPushEnabled(Context context) {
        boolean isSupport = false;
        String pushPackageName = null;
        String pushConfigUrl = "content://com.vivo.push.sdk.service.SystemPushConfig/config";
        Uri pushUri = Uri.parse(pushConfigUrl);
        // query can return null, for example when the provider is absent; the method then returns
        // false.
        Cursor cursor = context.getContentResolver().query(pushUri, null, null, null, null);
        if (cursor != null) {
            boolean pushEnable = false;
            while (cursor.moveToNext()) {
                // Names are compared case-insensitively, and when a name repeats across rows the
                // last row wins.
                if ("pushPkgName".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
                    pushPackageName = cursor.getString(cursor.getColumnIndex("value"));
                } else if ("pushEnable".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
                    // Boolean.parseBoolean gives true only for "true" in any letter case, and
                    // false for anything else, null included.
                    pushEnable = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")));
                }
            }
            if (pushEnable && !TextUtils.isEmpty(pushPackageName)) {
                long version = 0;
                String value = "";
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(pushPackageName, PackageManager.GET_META_DATA);
                    Bundle bundle = info.metaData;
                    if (bundle != null) {
                        // The prefixed metadata key is preferred; the plain key is read only when
                        // the first is missing or empty.
                        Object obj = bundle.get("com.vivo.push.sdk_version");
                        value = obj == null ? "" : obj.toString();
                        if (TextUtils.isEmpty(value)) {
                            obj = bundle.get("sdk_version");
                            value = obj == null ? "" : obj.toString();
                        }
                    }
                    // An empty or non-numeric value makes parseLong throw, which leaves version at
                    // 0 and the result false. Likewise, metadata 1300 gives true and 1199 gives
                    // false.
                    version = Long.parseLong(value);
                } catch (Exception e) {
                }
                isSupport = version >= 1200;
            }
        }
        return isSupport;
    }
}
