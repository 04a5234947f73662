package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK (not served by any registry): QQ sign-in and share are services that
 * are not rebuilt. Every call answers as the SDK does on a device where QQ is not installed, or,
 * with QQ installed, that this build has no QQ SDK.
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final Context context;

    private Tencent(Context context) {
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        answer(listener);
        return -1;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    public void logout(Context context) {
    }

    /**
     * Calls the listener back at once, inside the login or share call, unlike the QQ SDK, which
     * answers later through the activity result.
     */
    private void answer(IUiListener listener) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        listener.onError(installed ? new UiError(-1, "The QQ SDK is not in this build", null)
                : new UiError(-6, "QQ is not installed", null));
    }
}
