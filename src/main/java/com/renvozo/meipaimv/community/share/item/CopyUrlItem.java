/*
 * Copies the share URL from the launch params to the system clipboard as plain text. A toast is
 * shown for both the success and the empty-URL cases.
 */
package com.renvozo.meipaimv.community.share.item;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;
import com.renvozo.meipaimv.community.share.icon.ShareItemRes;

public class CopyUrlItem extends ShareItem<ShareItemRes> {

    private final ShareCallback shareCallback;

    public CopyUrlItem(@NonNull ShareLaunchParams params,
                       @NonNull ShareItemRes res,
                       @NonNull ShareCallback callback) {
        super(params, res);
        this.shareCallback = callback;
    }

    @Override
    protected void onExecute(@NonNull ShareLaunchParams params) {
        final String shareUrl = params.shareData.getShareUrl();
        // TextUtils.isEmpty covers both null and "". In that case only an error toast appears and
        // the callback is not invoked.
        if (TextUtils.isEmpty(shareUrl)) {
            ToastUtils.showTextRes(R.string.error_copy_url);
        } else {
            ClipboardManager manager = (ClipboardManager) BaseApplication.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            // If the clipboard service is unavailable, nothing happens: no toast and no callback.
            if (manager != null) {
                manager.setPrimaryClip(ClipData.newPlainText(null, shareUrl));
                ToastUtils.showTextRes(R.string.copy_url_successfully);
                // The callback fires only after a successful copy.
                shareCallback.onResult(false);
            }
        }
    }

    /**
     * Holds nothing that needs releasing.
     */
    @Override
    public void onRelease() {

    }
}
