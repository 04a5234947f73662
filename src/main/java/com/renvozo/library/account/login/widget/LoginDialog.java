/*
 * Builds a two-button confirmation dialog for the login screens through a fluent Builder. The
 * setters only record text and click listeners. create() inflates the dialog layout, fills the
 * content, cancel and confirm TextViews from those values, and installs the layout as the dialog's
 * content. Nothing is shown until the caller calls show() on the returned dialog.
 */
package com.renvozo.library.account.login.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.account.AccountResourceIds;
import com.renvozo.library.account.widget.AccountSdkScreenWidthDialog;

public class LoginDialog extends AccountSdkScreenWidthDialog {
    public LoginDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String content;
        private String confirmText;
        private String cancelText;
        private View.OnClickListener confirmListener;
        private View.OnClickListener cancelListener;
        /**
         * These two flags have no setter, so every dialog from this builder can be cancelled with
         * the back key and by touching outside it.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }


        public Builder setConfirmListener(View.OnClickListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        /**
         * Fields left unset stay null; a TextView shows null text as empty, and a null listener
         * leaves that button without a handler. The listeners are attached directly, so a click
         * does not dismiss the dialog unless the listener does so itself.
         */
        public LoginDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LoginDialog dialog = new LoginDialog(context, AccountResourceIds.Style.AccountMDDialog_Compat_Alert);
            // The layout is inflated without a parent, so layout parameters on its root element
            // are not applied at this point.
            View layout = inflater.inflate(AccountResourceIds.Layout2.accountsdk_login_dialog_layout, null);
            TextView contentTextView = (TextView) layout.findViewById(AccountResourceIds.Id.tv_dialog_content);
            contentTextView.setText(content);
            TextView cancelTextView = (TextView) layout.findViewById(AccountResourceIds.Id.tv_dialog_cancel);
            cancelTextView.setText(cancelText);
            cancelTextView.setOnClickListener(cancelListener);
            TextView confirmTextView = (TextView) layout.findViewById(AccountResourceIds.Id.tv_dialog_confirm);
            confirmTextView.setText(confirmText);
            confirmTextView.setOnClickListener(confirmListener);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
