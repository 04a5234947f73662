/*
 * Decides whether the device has a notched screen and how tall the notch is, and caches both
 * answers in static fields for the life of the process. hasNotchScreen checks four sources in
 * priority order: a flag pushed from a server, a flag the user chose, a built-in model list, and
 * vendor system APIs reached through reflection or a package feature. The two setters write both
 * the stored flag and the cache, so their value takes effect at once. shouldAskNotchMode decides
 * whether to prompt the user, and postNotchModeChanged broadcasts the choice over EventBus.
 */
package com.renvozo.meipaimv.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.prefs.SharedPrefsUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.event.FlagHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class NotchScreenUtil {
    /**
     * Compared by hasNotchByModel against the upper-cased Build.MODEL, so an entry only matches if
     * it is written in upper case.
     */
    private static final ArrayList<String> notchModelWhitelist = new ArrayList<>();
    /**
     * Models that isNotchGuideSupported excludes from the guide, compared the same upper-cased
     * way.
     */
    private static final ArrayList<String> samsungNotchModels = new ArrayList<>();
    /*
     * 是否是刘海屏缓存
     */
    private static Boolean notchCache = null;
    //刘海的高度缓存
    private static Integer notchHeightCache = null;

    static {
        notchModelWhitelist.clear();
        notchModelWhitelist.add("MP1710");
        notchModelWhitelist.add("MP1808");
        notchModelWhitelist.add("MP1801");
        notchModelWhitelist.add("VIVO X21A");
        notchModelWhitelist.add("PACM00");
        notchModelWhitelist.add("EML-AL00");
        notchModelWhitelist.add("EML-TL00");
        notchModelWhitelist.add("CLT-AL00");

        samsungNotchModels.clear();
        samsungNotchModels.add("SM-G9500");
        samsungNotchModels.add("SM-G9550");
        samsungNotchModels.add("SM-G9600");
        samsungNotchModels.add("SM-G9650");
    }

    /**
     * Stored flag saying the user was already asked; while it is true, shouldAskNotchMode returns
     * false.
     */
    private static boolean isNotchAsked() {
        return SharedPrefsUtils.getBoolean("NotchScreenUtil", "KEY_ASKED_NOTCHSCREEN", false);
    }

    public static void setNotchAsked(boolean ask) {
        SharedPrefsUtils.putBoolean("NotchScreenUtil", "KEY_ASKED_NOTCHSCREEN", ask);
    }

    public static boolean hasNotchScreen() {
        //1、未缓存：组合判断，在线下发>用户选择>检测
        //2、缓存状态:直接返回
        if (notchCache == null) {
            // The || chain stops at the first true source, so the reflective vendor probe runs
            // only when every earlier source says no; a false result is cached too and is not
            // recomputed.
            notchCache = hasNotchByOnline()
                    || hasNotchByUserSet()
                    || hasNotchByModel()
                    || hasNotchByVendorApi();
        }
        return notchCache;
    }

    public static void setNotchScreenByOnline(boolean isNotchScreen) {
        Debug.logWithTag("NotchScreenUtil", "setNotchScreenByOnline isNotchScreen = " + isNotchScreen);
        // The new value replaces the cache for the rest of the process, even over the user flag;
        // on a later start the stored flag is read first, so a stored true decides the result.
        notchCache = isNotchScreen;
        SharedPrefsUtils.putBoolean("NotchScreenUtil", "KEY_IS_NOTCHSCREEN_BY_ONLINE", isNotchScreen);
    }

    public static void enableCutoutMode(Window window) {
        //通过反射将 layoutInDisplayCutoutMode 设置为 2
        if (window != null) {
            try {
                final WindowManager.LayoutParams lp = window.getAttributes();
                // The field is found by name through reflection, so if LayoutParams lacks it the
                // lookup throws and the catch leaves the window unchanged.
                Field layoutInDisplayCutoutMode = lp.getClass().getDeclaredField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutMode.setAccessible(true);
                layoutInDisplayCutoutMode.setInt(lp, 2);

                // Changes to the params object only apply once they are handed back to the window.
                window.setAttributes(lp);
            } catch (Exception ignore) {
            }
        }
    }

    public static boolean hasNotchByOnline() {
        boolean result = SharedPrefsUtils.getBoolean("NotchScreenUtil", "KEY_IS_NOTCHSCREEN_BY_ONLINE", false);
        Debug.logWithTag("NotchScreenUtil", "hasNotchInScreenByOnline result = " + result);
        return result;
    }

    public static void setNotchScreenByUser(boolean isNotchScreen) {
        Debug.logWithTag("NotchScreenUtil", "setNotchScreenByUser isNotchScreen = " + isNotchScreen);
        // The cache is replaced directly, so passing false hides a stored online true until the
        // process restarts, when the online flag wins again.
        notchCache = isNotchScreen;
        SharedPrefsUtils.putBoolean("NotchScreenUtil", "KEY_IS_NOTCHSCREEN_BY_USER_SET", isNotchScreen);
    }

    private static boolean hasNotchByUserSet() {
        boolean result = SharedPrefsUtils.getBoolean("NotchScreenUtil", "KEY_IS_NOTCHSCREEN_BY_USER_SET", false);
        Debug.logWithTag("NotchScreenUtil", "isNotchScreenByUserSet result = " + result);
        return result;
    }

    private static boolean hasNotchByModel() {
        String model = Build.MODEL.toUpperCase();
        boolean result = notchModelWhitelist.contains(model);
        Debug.logWithTag("NotchScreenUtil", "hasNotchInScreenByModel model=" + model + " result = " + result);
        return result;
    }

    private static boolean hasNotchByVendorApi() {
        // Only three manufacturers are probed; any other manufacturer gets false without
        // reflection.
        boolean result = false;
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            result = hasHuaweiNotch(BaseApplication.getApplication());
        } else if (manufacturer.equalsIgnoreCase("OPPO")) {
            result = hasOppoNotch(BaseApplication.getApplication());
        } else if (manufacturer.equalsIgnoreCase("VIVO")) {
            result = hasVivoNotch(BaseApplication.getApplication());
        }

        Debug.logWithTag("NotchScreenUtil", "hasNotchInScreenByVendorAPI manufacturer=" + manufacturer + " result = " + result);
        return result;
    }

    public static int getNotchHeight() {
        if (notchHeightCache == null) {
            // The status bar height is the default, and only a positive vendor height replaces it.
            notchHeightCache = StatusBarUtils.getStatusBarHeight();
            if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                int[] notchSize = getHuaweiNotchSize(BaseApplication.getApplication());
                // getHuaweiNotchSize returns {0, 0} when reflection fails and the invoked method
                // may return null, so both cases keep the status bar height instead of caching 0.
                if (notchSize != null && notchSize.length > 1 && notchSize[1] > 0) {
                    //高度
                    notchHeightCache = notchSize[1];
                }
            }
        }
        return notchHeightCache;
    }

    /**
     * 获取华为刘海的尺寸：width&height
     */
    private static int[] getHuaweiNotchSize(Context context) {
        int[] ret = new int[2];
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // getNotchSize is invoked as a static method, so the receiver argument is ignored;
            // index 1 holds the height.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            Log.e("NotchScreenUtil", "hasNotchInScreenOfHuawei Exception");
        }
        return ret;
    }

    /**
     * 判断是否是华为刘海屏手机
     */
    private static boolean hasHuaweiNotch(Context context) {
        boolean result = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            result = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            Log.e("NotchScreenUtil", "hasNotchInScreenOfHuawei Exception");
        }
        return result;
    }

    /**
     * 判断是否是OPPO刘海屏手机
     */
    private static boolean hasOppoNotch(Context context) {
        boolean result = false;
        try {
            result = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            Log.e("NotchScreenUtil", "hasNotchInScreenOfOPPO Exception");
        }
        return result;
    }

    /**
     * 判断vivo是否是刘海屏
     */
    @SuppressLint("PrivateApi")
    private static boolean hasVivoNotch(Context context) {
        boolean result = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Any reflection failure, such as the class being absent, is printed and leaves the
            // result false.
            result = (boolean) get.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 是否记录可以询问
     */
    public static boolean shouldAskNotchMode() {
        // All three must hold: the question was never recorded as asked, no source reports a
        // notch, and the screen qualifies for the guide; this call may fill the notch cache.
        return !NotchScreenUtil.isNotchAsked()
                && !NotchScreenUtil.hasNotchScreen()
                && NotchScreenUtil.isNotchGuideSupported();
    }

    /**
     * 是否记录支持刘海屏引导
     */
    public static boolean isNotchGuideSupported() {
        // The ratio must be strictly above 2.0 and the model must not be in samsungNotchModels.
        return ScreenInfo.getInstance().getRatio() > 2.0f
                && !samsungNotchModels.contains(Build.MODEL.toUpperCase())
                ;
    }

    /**
     * 发送刘海模式已处理事件
     *
     * @param notched 是否选择了显示刘海
     */
    public static void postNotchModeChanged(boolean notched) {
        FlagHolder holder = new FlagHolder(notched);
        // Subscribers receive the choice before the toast says whether notch mode was turned on or
        // off.
        EventBus.getDefault().post(holder);
        if (notched) {
            ToastUtils.showText("已开启刘海屏模式");
        } else {
            ToastUtils.showText("已关闭刘海屏模式");
        }
    }

}
