/*
 * For error code 99999, opens the redirect URL carried in the error bean through the web
 * launcher's openOnlineWebActivity, at most once per 2 s, and does nothing when the bean has no
 * redirect or the URL is empty.
 */
package com.renvozo.meipaimv.api.error;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.library.lotus.process.Lotus;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.lotus.WebLauncherImpl;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;

public class RedirectErrorHandler extends BaseErrorHandler {

    @Override
    public void handle(FragmentActivity activity, ErrorBean errorBean,
                       ErrorDialogListener activeErrorDialogListener) {
        // The null test runs first, so a missing redirect never starts a throttle window, while an
        // empty URL found afterwards still does.
        if (errorBean.getTrigger_redirect() == null || shouldSkip()) {
            return;
        }

        String redirectUrl = errorBean.getTrigger_redirect().getRedirect_url();
        //URL not null
        if (TextUtils.isEmpty(redirectUrl)) {
            return;
        }

        ErrorLog.log(activity.getClass().getSimpleName(), ":", getClass().getSimpleName(),
                " handleError");

        LaunchWebParams params = new LaunchWebParams.Builder(redirectUrl, "").build();
        Lotus.getInstance().invoke(WebLauncherImpl.class)
             .openOnlineWebActivity(activity, params);


    }

    @Override
    public boolean canHandle(ErrorBean errorBean) {
        return errorBean.getError_code() == 99999;
    }
}
