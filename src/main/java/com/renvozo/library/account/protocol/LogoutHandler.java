/*
 * Logs the user out at a web page's request by clearing the token store and then posting an
 * SdkLogoutEvent for the activity.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.event.SdkLogoutEvent;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.webview.core.CommonWebView;

import org.greenrobot.eventbus.EventBus;

public class LogoutHandler extends JsProtocolHandler {

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        // With no activity, nothing is cleared, and false reports the request as unhandled.
        if (activity == null) {
            return false;
        }

        AccountTokenStore.clearAll();
        EventBus.getDefault().post(new SdkLogoutEvent(activity));
        return true;
    }

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public void onRelease(Uri uri) {

    }
}
