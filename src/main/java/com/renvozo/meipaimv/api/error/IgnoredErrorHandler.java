/*
 * Claims code 11031 and does nothing, so the manager's search ends here and no later handler
 * reacts; isHandledError still reports the error as handled.
 */
package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.ErrorBean;

public class IgnoredErrorHandler extends BaseErrorHandler {

    @Override
    public void handle(FragmentActivity activity, ErrorBean errorBean,
                       ErrorDialogListener activeErrorDialogListener) {
        /**
         * do nothing
         */
    }

    @Override
    public boolean canHandle(ErrorBean errorBean) {

        return errorBean.getError_code() == 11031;
    }
}
