/*
 * Builds a progress dialog without showing it; callers call show and dismiss themselves.
 */
package com.renvozo.libmtsns.framwork.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public final class DialogUtil {

    private DialogUtil() {
    }

    public static Dialog createProgressDialog(Activity activity, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        // With false, the back button cannot dismiss the dialog either.
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
