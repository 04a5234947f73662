/*
 * For error code 10120, starts the safety verification page through MTAccountWorkerImpl from the
 * given activity, at most once per 2 s.
 */
package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;

import com.renvozo.library.lotus.process.Lotus;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.lotus.MTAccountWorkerImpl;
import com.renvozo.meipaimv.util.ActivityUtils;

public class SafetyVerifyErrorHandler extends BaseErrorHandler {

    @Override
    public void handle(FragmentActivity activity, ErrorBean errorBean,
                       ErrorDialogListener activeErrorDialogListener) {
        // shouldSkip runs before the liveness test, so a call with a dead activity still starts a
        // new 2 s window.
        if (shouldSkip() || !ActivityUtils.isAlive(activity)) {
            return;
        }
        ErrorLog.log(activity.getClass().getSimpleName(), ":", getClass().getSimpleName(),
                " handleError");
        Lotus.getInstance().invoke(MTAccountWorkerImpl.class)
                .startDispatchSafetyVerifyPage(activity);
    }

    @Override
    public boolean canHandle(ErrorBean errorBean) {

        return errorBean.getError_code() == 10120;
    }
}
