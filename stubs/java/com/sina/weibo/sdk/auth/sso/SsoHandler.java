package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Stand-in for the Sina Weibo SDK (see WbSdk): sign-in through the Weibo app. Without the app it
 * answers at once that Weibo is not installed; with it, it asks the app and reads its answer in
 * authorizeCallBack.
 */
public class SsoHandler {
    public static final int REQUEST_CODE = 32973;
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            activity.startActivityForResult(new Intent("com.sina.weibo.action.SSO_AUTH").setPackage(WEIBO_PACKAGE), REQUEST_CODE);
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            listener.onFailure(new WbConnectErrorMessage("not_installed", "Weibo is not installed"));
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(data.getExtras());
            if (token.getToken() != null) {
                listener.onSuccess(token);
            } else {
                listener.onFailure(new WbConnectErrorMessage("auth_failed", data.getStringExtra("error")));
            }
        } else {
            listener.cancel();
        }
    }
}
