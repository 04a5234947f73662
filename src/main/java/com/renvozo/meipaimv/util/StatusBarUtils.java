/*
 * Makes an activity's status bar transparent, sets its icon style with extra steps for two device
 * vendors, and sizes placeholder views to the status bar height. setStatusBarTransparent lays the
 * content out behind the bar, clears the bar colour according to API level, then resets the icons
 * to light through applyStatusBarStyle. The height is read once from DensityUtils and cached.
 */
package com.renvozo.meipaimv.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;

/**
 * Activity 状态栏工具类
 */
public class StatusBarUtils {

    // 状态栏高度缓存
    private static int sStatusBarHeight = 0;

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    public static int getStatusBarHeight() {
        // 0 means not loaded yet, so a lookup that returns 0 is repeated on every call.
        if (sStatusBarHeight == 0) {
            sStatusBarHeight = DensityUtils.getStatusBarHeight(BaseApplication.getApplication());
        }
        return sStatusBarHeight;
    }


    /**
     * 设置状态栏透明
     */
    public static void setStatusBarTransparent(Activity activity) {
        if (isStatusBarSupported()) {
            // These flags let the content extend under the status bar while keeping insets stable.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // KitKat has no setStatusBarColor, so the translucent flag is used there instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            // Passing false asks for light icons.
            applyStatusBarStyle(activity, false);
        }
    }

    /**
     * 设置状态栏样式
     *
     * @param dark 是否为深色状态栏图标和文字
     */
    @SuppressLint("NewApi")
    public static void applyStatusBarStyle(Activity activity, boolean dark) {
        // The vendor paths below call setStatusBarColor, which needs API 21.
        if (android.os.Build.VERSION.SDK_INT >= 21) {

            if (MiuiStatusBarUtils.isXiaomiDevice()) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On M and above, this flag must be set for the window to draw the status bar
                    // background itself.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                }

                boolean isPreTypeSetOk = MiuiStatusBarUtils.setDarkStatusBarIcons(activity.getWindow(), dark);

                // Below M, the colour is reset to transparent only when the vendor call succeeded.
                if (isPreTypeSetOk && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                }
            }

            // This is not an else branch, so both vendor checks run on every call.
            if (StatusBarHelper.isMeizu()) {
                boolean isPreTypeSetOk = StatusBarHelper.setDarkStatusBar(activity, dark);

                if (isPreTypeSetOk && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * 设置 view 高度为状态栏高度，适用于实现状态栏透明后预留状态栏空间
     *
     * @param v 需要调整高度的 view
     */
    public static void setViewHeightToStatusBar(View v, boolean transparentBG) {
        // Views without layout params are left alone, so params must already exist, for example
        // once the view is inside a parent.
        if (v == null || v.getLayoutParams() == null)
            return;
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Sets the height in pixels, using the cached status bar height.
        lp.height = getStatusBarHeight();
        v.setLayoutParams(lp);
        if (transparentBG) {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * 系统支持状态栏时返回状态栏高度，否则返回 0
     */
    public static int getStatusBarHeightIfSupported() {
        // Before KitKat this returns 0, so callers reserve no space.
        return isStatusBarSupported() ? getStatusBarHeight() : 0;
    }

    /**
     * 系统是否支持状态栏
     */
    public static boolean isStatusBarSupported() {
        // KitKat, API 19, is the first level on which the status bar is made transparent here.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
