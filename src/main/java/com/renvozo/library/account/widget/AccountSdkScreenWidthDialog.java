/*
 * A Dialog base whose content view is always sized to 87.5% of the screen width with wrapped
 * height. It also has a switch that writes the framework's private mShowing field by reflection.
 */
package com.renvozo.library.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.display.DensityUtils;

import java.lang.reflect.Field;

/**
 * 内容宽度为屏幕宽度87.5%的Dialog
 */
public class AccountSdkScreenWidthDialog extends Dialog {
    private boolean forcedShowing;

    public AccountSdkScreenWidthDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 通过反射修改Dialog的mShowing字段，强制显示时将其置为false。
     */
    public void setForcedShowing(boolean forcedShowing) {
        this.forcedShowing = forcedShowing;
        try {
            Class cls = this.getClass().getClassLoader().loadClass(Dialog.class.getName());
            Field dismiss_message = cls.getDeclaredField("mShowing");
            dismiss_message.setAccessible(true);
            // The field receives the inverse of the flag: true stores false, so the dialog reports
            // itself as not showing. Failures are only printed.
            dismiss_message.set(this, forcedShowing ? false : true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After a forced state, dismissal clears the flag and writes true back into mShowing.
        if (forcedShowing) {
            setForcedShowing(false);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view,
                             new ViewGroup.LayoutParams((int) (DensityUtils.getScreenWidth(getContext()) * 0.875f),
                                                        ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
