/*
 * Static entry points for the sharing feature. initSinaWeibo installs the Weibo SDK from the
 * registered platform config, and showShareDialog creates a ShareDialog, attaches a dismiss
 * listener and shows it. initSinaWeibo needs a PlatformSinaWeiboConfig registered for
 * PlatformWeiboSSOShare, because the result is cast and used without a null check.
 */
package com.renvozo.meipaimv.community.share;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeiboConfig;
import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

public class ShareHelper {

    public static void initSinaWeibo(@NonNull Application application) {
        PlatformSinaWeiboConfig config = (PlatformSinaWeiboConfig) PlatformManager.findConfig(application, PlatformWeiboSSOShare.class);
        String scope = config.getScope();
        // Fall back to the default scope when none is configured
        if (TextUtils.isEmpty(scope)) {
            scope = "email,direct_messages_read,direct_messages_write," +
                    "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                    "invitation_write";
        }
        // The app key, redirect URL and comma-separated scope are handed to the SDK in one
        // AuthInfo.
        WbSdk.install(application, new AuthInfo(application,
                config.getAppKey(),
                config.getRediretUrl(),
                scope));
    }

    /**
     * If the fragment manager or params is null, nothing is shown and the listener is never
     * called.
     */
    public static void showShareDialog(FragmentManager fragmentManager, ShareLaunchParams params, ShareDialog.DismissListener listener) {
        if (fragmentManager != null && params != null) {
            ShareDialog dialog = ShareDialog.newInstance(params);
            dialog.setListener(listener);
            dialog.show(fragmentManager, "YouYanShareDialog");
        }
    }
}
