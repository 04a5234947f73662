/*
 * A share sheet entry that passes the launch params to one platform ShareHandler. It checks
 * connectivity before each share and cancels the handler on release.
 */
package com.renvozo.meipaimv.community.share.item;

import android.support.annotation.NonNull;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;
import com.renvozo.meipaimv.community.share.icon.ShareItemRes;
import com.renvozo.meipaimv.community.share.platform.ShareHandler;
import com.renvozo.meipaimv.util.ToastUtils;
import com.renvozo.meipaimv.util.NetworkUtils;

public class TargetItem extends ShareItem<ShareItemRes> {

    private final ShareHandler target;

    public TargetItem(@NonNull ShareLaunchParams params,
                      @NonNull ShareItemRes res,
                      @NonNull ShareHandler target) {
        super(params, res);
        this.target = target;
    }

    @Override
    protected void onExecute(@NonNull ShareLaunchParams params) {
        // Without a network connection, only a network error toast is shown and the handler is not
        // called.
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getApplication())) {
            ToastUtils.showNetworkErrorToast(BaseApplication.getApplication());
        } else {
            target.share(params);
        }
    }

    @Override
    public void onRelease() {
        // Release is forwarded so the handler can cancel any share in progress.
        target.cancel();
    }
}
