/*
 * Sets dark or light status bar icons on a vendor window through reflection. The static block
 * looks up a vendor layout-params class, its dark-mode flag field and a Window.setExtraFlags
 * method once. setDarkStatusBarIcons uses them only when all three were found. If any lookup
 * fails, the members after it stay null and the call returns false.
 */
package com.renvozo.meipaimv.util;

import android.os.Build;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * MIUI Status Bar Utils
 */
public class MiuiStatusBarUtils {
    private static Method setExtraFlagsMethod;
    private static Field extraFlagStatusBarDarkModeField;

    private static Class miuiLayoutParamsClass;

    static {
        try {
            miuiLayoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");

            extraFlagStatusBarDarkModeField = miuiLayoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            extraFlagStatusBarDarkModeField.setAccessible(true);

            setExtraFlagsMethod = Window.class.getMethod("setExtraFlags", int.class, int.class);
        } catch (Exception e) {
        }
    }

    public static boolean isXiaomiDevice() {
        String manufacturer = Build.MANUFACTURER;
        // This is an exact, case-sensitive match of Build.MANUFACTURER against one vendor string.
        if (manufacturer.equals("Xiaomi")) {
            return true;
        }
        return false;
    }

    public static boolean setDarkStatusBarIcons(Window window, boolean darkMode) {
        boolean result = false;
        // All three reflected members and the window must be non-null; otherwise nothing is set
        // and the result is false.
        if (extraFlagStatusBarDarkModeField != null && setExtraFlagsMethod != null && miuiLayoutParamsClass != null &&
                window != null) {
            result = true;
            try {
                // The flag field is static, so the object argument plays no part in reading it.
                int darkModeFlag = extraFlagStatusBarDarkModeField.getInt(miuiLayoutParamsClass);
                // The flag acts as the mask, and the value is the flag to set dark icons or 0 to
                // clear it. The result stays true only if this call does not throw.
                setExtraFlagsMethod.invoke(window, darkMode ? darkModeFlag : 0, darkModeFlag);
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

}
