/*
 * Shows a no-storage dialog with fixed title, message and confirm text for error code -2, and
 * reports its show and dismiss events through the listener under one fragment tag. Unlike the
 * other dialog handlers it does not call shouldSkip, and dialogShowing is a static flag shared by
 * all instances.
 */
package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.util.ActivityUtils;

public class NoStorageErrorHandler extends BaseErrorHandler {

    private static boolean dialogShowing = false;

    @Override
    public void handle(final FragmentActivity activity, ErrorBean error,
                       final ErrorDialogListener listener) {
        // Returns early only when the flag is already set and the activity is no longer alive; in
        // every other case a dialog is shown.
        if (dialogShowing && !ActivityUtils.isAlive(activity)) {
            return;
        }
        dialogShowing = true;
        ErrorLog.log(activity.getClass().getSimpleName(), ":", getClass().getSimpleName(),
                " handleError");
        AlertDialogFragment dialogFragment =
                new AlertDialogFragment.Builder(activity)
                        .setTitle(AppResources.StringResIds.error_no_storage_title)
                        .setMessage(AppResources.StringResIds.error_no_storage_content)
                        .setNeutralButton(AppResources.StringResIds.error_no_storage_confirm, null)
                        .create();

        dialogFragment.show(activity.getSupportFragmentManager(),
                "account_no_storage_dialog_tag");

        dialogFragment.setDismissListener(new AlertDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDialogDismiss("account_no_storage_dialog_tag");
                }
            }
        });

        // onDialogShow fires after show() has been called, in the same order as the other dialog
        // handlers.
        if (listener != null) {
            listener.onDialogShow("account_no_storage_dialog_tag");
        }
    }

    @Override
    public boolean canHandle(ErrorBean errorBean) {
        return errorBean.getError_code() == -2;
    }
}
