/*
 * Shows an account-exception dialog with the server's message for codes 11041 and 11044, with
 * buttons chosen by code. For 11041 the dialog has a change-password button that opens the
 * modify-password page, plus cancel. For 11044 it has a single confirm button. An instance flag
 * allows one dialog at a time until its dismiss callback clears it, and the 2 s throttle applies
 * as well.
 */
package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;

import com.renvozo.library.lotus.process.Lotus;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.lotus.MTAccountWorkerImpl;
import com.renvozo.meipaimv.util.ActivityUtils;

public class UnbindPhoneErrorHandler extends BaseErrorHandler {

    private boolean dialogShowing = false;

    @Override
    public void handle(final FragmentActivity activity, ErrorBean errorBean,
                       final ErrorDialogListener activeErrorDialogListener) {
        // Tested before shouldSkip, so repeats while the dialog is open leave the throttle
        // timestamp alone.
        if (dialogShowing) {
            return;
        }
        if (shouldSkip() || !ActivityUtils.isAlive(activity)) {
            return;
        }

        dialogShowing = true;
        ErrorLog.log(activity.getClass().getSimpleName(), ":", getClass().getSimpleName(),
                " handleError");
        int code = errorBean.getError_code();

        AlertDialogFragment.Builder builder =
                new AlertDialogFragment.Builder(activity).setMessage(errorBean.getError())
                        .setTitle(AppResources.StringResIds.account_exception)
                        .setCancelable(true)
                        .setCancelableOnTouchOutside(false);

        // Reached through canHandle, the code is 11041 or 11044, so exactly one of these branches
        // adds buttons.
        if (code == 11041) {
            builder.setPositiveButton(AppResources.StringResIds.account_modify_pwd,
                    new AlertDialogFragment.ItemClickListener() {
                        @Override
                        public void onItemSelected(int itemId) {
                            // activity is final so this click listener can still open the password
                            // page from it after handle has returned.
                            Lotus.getInstance().invoke(MTAccountWorkerImpl.class)
                                    .startModifyPasswordPage(activity);
                        }
                    })
                    .setNegativeButton(AppResources.StringResIds.cancel, null);
        } else if (11044 == code) {
            builder.setNeutralButton(AppResources.StringResIds.btn_dialog_make_sure_yes, null);
        }

        AlertDialogFragment dialogFragment = builder
                .create();

        dialogFragment.show(activity.getSupportFragmentManager(), "unbind_phone_tag");

        dialogFragment.setDismissListener(new AlertDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                if (activeErrorDialogListener != null) {
                    activeErrorDialogListener.onDialogDismiss("unbind_phone_tag");
                }
                // The only place the flag is cleared, so while a dialog stays undismissed this
                // instance ignores later 11041 and 11044 errors.
                dialogShowing = false;
            }
        });
        if (activeErrorDialogListener != null) {
            activeErrorDialogListener.onDialogShow("unbind_phone_tag");
        }
    }

    @Override
    public boolean canHandle(ErrorBean errorBean) {
        int code = errorBean.getError_code();
        return code == 11041 || code == 11044;
    }
}
