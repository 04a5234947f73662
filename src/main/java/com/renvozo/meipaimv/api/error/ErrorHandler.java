/*
 * Contract for one error type: canHandle decides from the error bean, then handle reacts on the
 * given activity, reporting dialogs to an optional listener.
 */
package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.ErrorBean;

public interface ErrorHandler {

    boolean canHandle(ErrorBean errorBean);

    void handle(FragmentActivity activity, ErrorBean errorBean,
                ErrorDialogListener activeErrorDialogListener);
}
