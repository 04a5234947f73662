/*
 * Pads a view away from a screen notch in landscape, using the rotation side from
 * getDisplayRotationSide and the notch height from NotchScreenUtil. ROTATION_90 maps to 2,
 * ROTATION_270 to 1, and every other case to -1. Because of this mapping, the 0° and 180°
 * orientations never receive notch padding.
 */
package com.renvozo.meipaimv.util;

import android.content.Context;
import android.support.annotation.UiThread;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.renvozo.library.application.BaseApplication;

public final class ScreenUtils {

    /**
     * 获取屏幕方向
     */
    public static int getDisplayRotationSide(){
        // Also stays -1 when the window manager or the default display is unavailable.
        int displayRotation = -1;
        WindowManager wm = (WindowManager) BaseApplication.getApplication().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display defaultDisplay = wm.getDefaultDisplay();
            if (defaultDisplay != null) {
                int rotation = defaultDisplay.getRotation();
                switch (rotation) {
                    case Surface.ROTATION_90:
                        displayRotation = 2;
                        break;
                    case Surface.ROTATION_270:
                        displayRotation = 1;
                        break;
                    default:
                        // 0° 180°（不支持设置刘海区域）
                        break;
                }
            }
        }
        return displayRotation;
    }

    /**
     * 设置偏移量，用于适配刘海屏
     * @param view 可移动的控件，一般为constraintlayout
     * @param landLeft 是否考虑横屏最左侧
     * @param landRight 是否考虑横屏最右侧
     */
    @UiThread
    public static void applyNotchPadding(View view, boolean landLeft, boolean landRight) {
        if(view == null)
            return;
        // Padding stays 0 without a notch, so the setPadding call below then removes padding from
        // the chosen side.
        int padding = 0;
        if (hasNotch()) {
            padding = NotchScreenUtil.getNotchHeight();
        }
        int rotationSide = getDisplayRotationSide();
        // setPadding replaces all four sides, so top and bottom padding become 0. Example: notch
        // height 80, landLeft true, ROTATION_90 gives padding (80,0,0,0).
        if (landLeft && rotationSide == 2) {
            view.setPadding(padding, 0, 0, 0);
        } else if (landRight && rotationSide == 1){
            view.setPadding(0, 0, padding, 0);
        }
    }

    public static boolean hasNotch() {
        return NotchScreenUtil.hasNotchScreen();
    }

    public static int getLandscapeNotchPadding() {
        // Only side 1 (ROTATION_270) returns the notch height, for example 80. Every other case
        // returns 0.
        if (hasNotch() && getDisplayRotationSide() == 1) {
            return NotchScreenUtil.getNotchHeight();
        }
        return 0;
    }

}
