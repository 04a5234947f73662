/*
 * Base class for each entry in the share sheet. It pairs the launch params with a display
 * resource, and performClick hands the stored params to the subclass's onExecute. Subclasses also
 * implement onRelease for cleanup.
 */
package com.renvozo.meipaimv.community.share.item;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;

/**
 * The bound is qualified because the icon package has a type with the same simple name as this
 * class.
 */
public abstract class ShareItem<T extends com.renvozo.meipaimv.community.share.icon.ShareItem> {
    private final ShareLaunchParams params;
    @NonNull
    public final T callback;

    public ShareItem(@NonNull ShareLaunchParams params, @NonNull T callback) {
        this.params = params;
        this.callback = callback;
    }

    public void performClick() {
        // onExecute is skipped whenever ToastUtils.isFastClick(1000) returns true.
        if (!ToastUtils.isFastClick(1000)) {
            onExecute(params);
        }
    }

    protected abstract void onExecute(@NonNull ShareLaunchParams params);

    public abstract void onRelease();
}
