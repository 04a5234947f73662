/*
 * Carries a certification request to listeners, together with the screen and web view that raised
 * it and the business number bizNo; all three are fixed at construction.
 */
package com.renvozo.library.account.event;

import android.app.Activity;
import com.renvozo.webview.core.CommonWebView;

/**
 * An account page asks for the Zhima credit certification of {@code bizNo}.
 */
public class OpenZMCertEvent {
    public final Activity activity;
    public final CommonWebView webView;
    public final String bizNo;

    public OpenZMCertEvent(Activity activity, CommonWebView webView, String bizNo) {
        this.activity = activity;
        this.webView = webView;
        this.bizNo = bizNo;
    }
}
