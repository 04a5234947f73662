/*
 * Forwards a web page's cancel request to the listener's onCancel. It does nothing when the
 * listener is unset or has been collected, and it reports the request as handled either way.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

public class CancelHandler extends JsProtocolHandler {

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        JsProtocolListener listener = getListener();
        if (listener != null) {
            listener.onCancel();
        }
        return true;
    }

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public void onRelease(Uri uri) {

    }

}
