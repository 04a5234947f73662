/*
 * Builds a confirm-only alert. AlertDialogBuilder.create() inflates the shared common dialog
 * layout into an AccountSdkAlertDialog, wires its confirm button to dismiss the dialog, and
 * applies cancel flags that are always true because the builder exposes no setters for them.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.renvozo.library.account.AccountResourceIds;

/**
 * 带确认按钮的提示对话框
 */
public class AccountSdkAlertDialog extends AccountSdkScreenWidthDialog {

    public AccountSdkAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class AlertDialogBuilder {
        private Context context;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AccountSdkAlertDialog create() {
            final AccountSdkAlertDialog dialog;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog =
                    new AccountSdkAlertDialog(context, AccountResourceIds.Style.AccountMDDialog_Compat_Alert);
            // Inflated with a null parent, so the root gets its size from the inherited
            // setContentView, which makes it 87.5% of the screen width.
            View layout = inflater.inflate(AccountResourceIds.Layout2.accountsdk_dialog_common_layout, null);
            final View confirmBtn = layout.findViewById(AccountResourceIds.Id.account_dialog_confirm_btn);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button does nothing beyond closing the dialog.
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(layout);

            return dialog;
        }

    }
}
