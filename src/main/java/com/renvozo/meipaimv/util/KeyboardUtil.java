/*
 * Controls the soft keyboard for an activity or a dialog: it sets the resize input mode and hides
 * or shows the keyboard. Each of these calls first checks with isActivityAlive that the activity
 * is present and not finishing, and does nothing otherwise.
 */
package com.renvozo.meipaimv.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

public class KeyboardUtil {
    private final static String className = KeyboardUtil.class.getName();

    /**
     * Targets the dialog's window when a dialog is given, else the activity's window. The mode is
     * compared by exact value, so a mode that adds other flags to resize is overwritten with plain
     * resize. Errors are printed and ignored.
     */
    public static void setSoftInputAdjustResize(Activity activity, final Dialog dialog) {
        if (!isActivityAlive(activity)) {
            return;
        }
        try {
            final Window window;
            if (dialog != null) {
                window = dialog.getWindow();
            } else {
                window = activity.getWindow();
            }
            if (null != window) {
                WindowManager.LayoutParams params = window.getAttributes();
                if (null == params || params.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Activity activity, View windowToken) {
        // The view only supplies a window token. A view that is not attached to a window has none,
        // and then nothing happens.
        final InputMethodManager imm = (InputMethodManager) BaseApplication.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm && null != windowToken && null != windowToken.getWindowToken() && isActivityAlive(activity)) {
            imm.hideSoftInputFromWindow(windowToken.getWindowToken(), 0);
        }
    }

    /**
     * 显示软键盘
     */
    public static void showSoftInput(Activity activity, EditText editText) {
        final InputMethodManager imm = (InputMethodManager) BaseApplication.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isActivityAlive(activity)
                && null != imm
                && null != editText) {
            try {
                // Focus is requested first so that the editor is the focused view the keyboard
                // attaches to.
                if (!editText.hasFocus()) {
                    editText.requestFocus();
                }
                imm.showSoftInput(editText, 0);
            } catch (Exception e) {
                Debug.warn(className, e);
            }
        }
    }

    /**
     * 判断Activity是否仍然有效
     */
    public static boolean isActivityAlive(Activity activity) {
        // Alive means non-null and not finishing.
        boolean result = null != activity && !activity.isFinishing();
        return result;
    }
}
