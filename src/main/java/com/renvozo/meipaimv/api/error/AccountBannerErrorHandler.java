/*
 * Shows a single account-exception dialog with the server's error text for code 11021, at most one
 * at a time and never within 2 s of the last accepted call. The instance flag dialogShowing blocks
 * re-entry until the dialog's dismiss callback clears it. The supplied listener hears show and
 * dismiss events under one fixed fragment tag.
 */
package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.util.ActivityUtils;

public class AccountBannerErrorHandler extends BaseErrorHandler {

    private boolean dialogShowing = false;

    @Override
    public void handle(FragmentActivity activity, ErrorBean errorBean,
                       final ErrorDialogListener activeErrorDialogListener) {
        // Tested before shouldSkip, so repeats while the dialog is open leave the throttle
        // timestamp alone; otherwise a repeat more than 2 s later would restart the window.
        if (dialogShowing) {
            return;
        }
        if (shouldSkip() || !ActivityUtils.isAlive(activity)) {
            return;
        }
        dialogShowing = true;
        ErrorLog.log(activity.getClass().getSimpleName(), ":", getClass().getSimpleName(),
                " handleError");

        AlertDialogFragment dialogFragment =
                new AlertDialogFragment.Builder(activity)
                        .setMessage(errorBean.getError())
                        .setTitle(AppResources.StringResIds.account_exception)
                        .setCancelable(true)
                        .setNeutralButton(AppResources.StringResIds.button_sure, null)
                        .create();

        dialogFragment.show(activity.getSupportFragmentManager(),
                "account_banner_dialog_tag");

        dialogFragment.setDismissListener(new AlertDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                if (activeErrorDialogListener != null) {
                    activeErrorDialogListener.onDialogDismiss("account_banner_dialog_tag");
                }
                // This is the only place the flag is cleared, so the next 11021 error is accepted
                // only after this dialog is dismissed.
                dialogShowing = false;
            }
        });
        if (activeErrorDialogListener != null) {
            activeErrorDialogListener.onDialogShow("account_banner_dialog_tag");
        }
    }

    @Override
    public boolean canHandle(ErrorBean errorBean) {
        return errorBean.getError_code() == 11021;
    }
}
