/*
 * Caps a password field at a fixed length. Inserted text is truncated to fit, and an error toast
 * appears whenever input has to be cut or rejected.
 */
package com.renvozo.library.account.login.widget;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.renvozo.library.account.AccountResourceIds;

public class PasswordLengthFilter implements InputFilter {
    private int maxLength;
    private Activity activity;

    public PasswordLengthFilter(Activity activity, int passwordMaxLength) {
        this.maxLength = passwordMaxLength;
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest,
            int dstart, int dend) {
        //原字符串长度
        int sourceLength = dest.length();
        //去掉被替换部分之后的长度
        int afterLength = sourceLength - (dend - dstart);
        // Room left for the new text. Example with maxLength 16: dest has 15 chars and nothing is
        // replaced, so keep is 1; pasting "abc" shows the toast and returns "a".
        int keep = maxLength - afterLength;

        if (keep < end - start) {
            Toast.makeText(activity, activity.getResources().getString(AccountResourceIds.StringRes2
                    .accountsdk_login_password_maxlength_error), Toast.LENGTH_SHORT).show();
        }

        // A keep of zero or below, which also happens when dest is already at or over the limit,
        // rejects the whole insertion. Returning null tells the framework to accept the source
        // unchanged.
        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            return null;
        } else {
            return source.subSequence(start, start + keep);
        }
    }
}
