/*
 * Base for the platform share handlers: share() proceeds only when the subclass's canShare()
 * passes, stores the launch parameters, then calls doShare(). Subclasses read the stored
 * parameters back through getLaunchParams() in their asynchronous result callbacks and call
 * notifyCallback() on success.
 */
package com.renvozo.meipaimv.community.share.platform;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;

/**
 * 分享处理类Handler抽象类
 */
public abstract class AbstractShareHandler implements ShareHandler {

    private final ShareCallback callback;

    /**
     * Stays null until the first share() that passes canShare(); each later accepted share()
     * overwrites it.
     */
    private ShareLaunchParams launchParams;

    public AbstractShareHandler(@Nullable ShareCallback callback) {
        this.callback = callback;
    }

    protected void notifyCallback() {
        if (callback != null) {
            callback.onResult(true);
        }
    }

    @Override
    public final void share(@NonNull ShareLaunchParams launchParams) {
        if (canShare()) {
            this.launchParams = launchParams;
            doShare(launchParams);
        }
    }

    protected abstract void doShare(@NonNull ShareLaunchParams launchParams);

    protected abstract boolean canShare();

    public ShareLaunchParams getLaunchParams() {
        return launchParams;
    }
}
