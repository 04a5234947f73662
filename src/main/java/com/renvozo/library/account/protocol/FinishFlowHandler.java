/*
 * Ends the account flow at a web page's request. It calls AccountTokenStore.clearAll, tells the
 * listener the flow completed, and posts a ReLoginEvent for the activity, which may be null.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.event.ReLoginEvent;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.webview.core.CommonWebView;

import org.greenrobot.eventbus.EventBus;

public class FinishFlowHandler extends JsProtocolHandler {

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        // Clearing runs first, before onComplete and the ReLoginEvent.
        AccountTokenStore.clearAll();
        JsProtocolListener listener = getListener();
        if (listener != null) {
            listener.onComplete();
        }
        EventBus.getDefault().post(new ReLoginEvent(activity));
        return true;
    }

    @Override
    public void onRelease(Uri uri) {

    }
}
