/*
 * Converts between dp and pixels using the display density, and reads screen sizes, the status bar
 * height, total memory and device identifiers. Every screen value comes from the DisplayMetrics of
 * a Context's resources. The overloads without a Context pass the running application's context
 * through app(). The identifier reads return an empty string rather than null when a service is
 * absent, a value is null or a permission is refused.
 */
package com.renvozo.library.util.display;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.renvozo.library.application.BaseApplication;

/**
 * Screen density conversions and the screen and device facts read with them. The forms without a
 * Context use the running application.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /**
     * All Context-free overloads go through here, so they read the application's resources rather
     * than an activity's.
     */
    private static Context app() {
        return BaseApplication.getApplication();
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float getDensity() {
        return metrics(app()).density;
    }

    /** dp to whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds non-negative input to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, plus 0.5 is 28.0, giving 28. The cast truncates toward zero, so
        // -10 dp gives -27.5 + 0.5 = -27.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dpToPx(app(), dp);
    }

    public static float dpToPxF(Context context, float dp) {
        return dp * metrics(context).density;
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(app(), dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(app(), dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(app(), dp);
    }

    /** A size in pixels as dp, for setTextSize(COMPLEX_UNIT_DIP, ...). */
    public static float getFontSize(Context context, float px) {
        return px / metrics(context).density;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(app());
    }

    public static int getScreenHeight() {
        return metrics(app()).heightPixels;
    }

    /** Pixels of the whole screen. */
    public static long getScreenSize() {
        DisplayMetrics metrics = metrics(app());
        // Casting before multiplying makes this a long product, so width times height can't wrap
        // around int: 1080 × 1920 gives 2,073,600.
        return (long) metrics.widthPixels * metrics.heightPixels;
    }

    /** The width of a dialog: the screen's shorter side. */
    public static int getDialogWidth(Context context) {
        DisplayMetrics metrics = metrics(context);
        // Taking the smaller side gives the same width in either orientation: a 1080 by 1920
        // screen gives 1080 in portrait and in landscape.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        // The height is found by name among the platform's dimension resources. getIdentifier
        // returns 0 when no such resource exists, and the method then reports 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** "width*height; dpi", as sent in the user agent. */
    public static String getDensityInfo() {
        DisplayMetrics metrics = metrics(app());
        // A 1080 by 1920 screen at 480 dpi yields "1080*1920; 480".
        return metrics.widthPixels + "*" + metrics.heightPixels + "; " + metrics.densityDpi;
    }

    /** Bytes of memory, 0 when it can't be read. */
    public static long getTotalMemory() {
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return 0L;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem;
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** "" without the phone permission. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
            // A null service and a null id both reduce to an empty string, which is the same
            // answer the catch gives when the call is refused.
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getMac() {
        try {
            // The Wi-Fi service is taken from the application context. A null manager or null
            // connection info gives an empty string.
            WifiManager manager = (WifiManager) app().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = manager == null || manager.getConnectionInfo() == null ? null : manager.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOs() {
        return Build.VERSION.RELEASE;
    }
}
