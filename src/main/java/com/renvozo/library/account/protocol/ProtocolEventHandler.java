/*
 * Posts a SafetyVerifyIgnoredEvent carrying the activity, which may be null, whenever a web page
 * sends this request, and reports it as handled.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.event.SafetyVerifyIgnoredEvent;
import com.renvozo.webview.core.CommonWebView;

import org.greenrobot.eventbus.EventBus;

public class ProtocolEventHandler  extends JsProtocolHandler {

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        EventBus.getDefault().post(new SafetyVerifyIgnoredEvent(activity));
        return true;
    }

    @Override
    public void onRelease(Uri uri) {

    }
}
