/*
 * Retry gate that refuses a retry on a fast repeated click, or when no network is available, in
 * which case it also shows the network error toast.
 */
package com.renvozo.meipaimv.community.feedline;

import com.renvozo.core.OnRetryConditionChecker;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.res.AppResources;

public class ClickGuard implements OnRetryConditionChecker {
    @Override
    public boolean isConditionPass() {
        // The fast-click check runs first, so a rapid second tap returns false without a toast or
        // a network query.
        if (ToastUtils.isFastClick()) return false;
        final boolean networkAvailable = NetworkUtils.isNetworkAvailable(BaseApplication.getApplication());
        if (!networkAvailable) {
            ToastUtils.showTextRes(AppResources.StringResIds.error_network);
            return false;
        }
        return true;
    }
}
