/*
 * Provides a small centered loading dialog whose show() and dismiss() are guarded, so repeated or
 * late calls do nothing and any thrown error is printed instead of propagated.
 * LoadingDialogBuilder collects the two cancel flags. Its create() then inflates the loading
 * layout, applies the flags and fixes the window to a 153 by 101 dp box.
 */
package com.renvozo.library.account.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.renvozo.library.account.AccountResourceIds;
import com.renvozo.library.util.display.DensityUtils;

/**
 * 加载对话框
 */
public class AccountSdkLoadingDialog extends Dialog {
    public AccountSdkLoadingDialog(Context context,
                                   int theme) {
        super(context, theme);
    }

    /**
     * 重载Dialog的dismiss()，仅在显示时dismiss()，并忽略异常.
     */
    @Override
    public void dismiss() {
        try {
            // Dismissal is skipped when the dialog is not showing, so calling it twice is
            // harmless.
            if (this.isShowing()) {
                super.dismiss();
            }
        } catch (Throwable e) {
            // Throwable is caught, so even errors from the base dismissal are swallowed after
            // printing.
            e.printStackTrace();
        }
    }

    /**
     * 重载Dialog的show()避免反复show()，并忽略异常.
     */
    @Override
    public void show() {
        try {
            // Prevents a second show() while the dialog is already visible.
            if (!this.isShowing()) {
                super.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static class LoadingDialogBuilder {
        private Context context;

        /**
         * Defaults to false, unlike cancelable, so outside touches do not close the dialog unless
         * this is set.
         */
        private boolean canceledOnTouchOutside;
        private boolean cancelable = true;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialogBuilder setCanceledOnTouchOutside(boolean value) {
            this.canceledOnTouchOutside = value;
            return this;
        }

        public AccountSdkLoadingDialog create() {
            final AccountSdkLoadingDialog dialog;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new AccountSdkLoadingDialog(context, AccountResourceIds.Style.accountsdk_dialog);

            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            View layout = inflater.inflate(AccountResourceIds.Layout2.accountsdk_loading_layout, null);
            dialog.setContentView(layout);
            android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            // With dimAmount at 0, the FLAG_DIM_BEHIND added below dims nothing visibly.
            p.dimAmount = 0f;
            // Width and height are fixed values from DensityUtils.dpToPx and are not derived from
            // the layout content.
            p.width = DensityUtils.dpToPx(153f);
            p.height = DensityUtils.dpToPx(101f);
            dialog.getWindow().setAttributes(p); // 设置生效
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            return dialog;
        }

        public LoadingDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
    }
}
