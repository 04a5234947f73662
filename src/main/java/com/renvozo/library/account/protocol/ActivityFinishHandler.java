/*
 * Closes the hosting activity when a web page asks for it; a null activity is ignored, and the
 * request still counts as handled.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

public class ActivityFinishHandler extends JsProtocolHandler {

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        if (activity != null) {
            activity.finish();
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
