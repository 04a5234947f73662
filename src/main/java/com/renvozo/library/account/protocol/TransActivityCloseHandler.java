/*
 * Acts only when the activity is an AccountSdkWebViewTransActivity: it calls that activity's
 * showWebView and then posts a ShowWebViewEvent. Any other activity, or a null one, is ignored,
 * yet the request still counts as handled.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.activity.AccountSdkWebViewTransActivity;
import com.renvozo.library.account.event.ShowWebViewEvent;
import com.renvozo.webview.core.CommonWebView;

import org.greenrobot.eventbus.EventBus;

public class TransActivityCloseHandler extends JsProtocolHandler {

     @Override
     public void onPrepare(Uri uri) {

     }

     @Override
     public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
         if (activity != null && (activity instanceof AccountSdkWebViewTransActivity)) {
             AccountSdkWebViewTransActivity transActivity = (AccountSdkWebViewTransActivity) activity;
             transActivity.showWebView();
             EventBus.getDefault().post(new ShowWebViewEvent());
         }
         return true;
     }

     @Override
     public void onRelease(Uri uri) {

     }
}
