/*
 * Handles a web page request to pick a date. Unlike the country and region handlers, it declines
 * when no activity is given; otherwise it stores the handler parameter and forwards the parsed
 * date to the listener.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptHandler;
import com.renvozo.webview.utils.UnProguard;

public class AccountSdkJsFunSelectDate extends JsProtocolHandler {

    public static String handlerKey = "handler";

    public static String handlerValue;

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        // Returning false reports the request as not handled, and nothing is stored or invoked in
        // that case.
        if (activity == null) {
            return false;
        }
        handlerValue = getQueryParam(uri, handlerKey);
        AccountJsBridge scriptHandler = new AccountJsBridge(activity, webView, uri);
        scriptHandler.invokeScript(scriptHandler.new ModelCallback<Model>(Model.class) {
            @Override
            protected void onModelParsed(Model model) {
                // A null model, or a listener that is unset or already collected, skips the update
                // silently.
                if (model != null) {
                    JsProtocolListener listener = getListener();
                    if (listener != null) {
                        listener.setDate(model.date);
                    }
                }
            }
        });

        return true;
    }

    @Override
    public void onRelease(Uri uri) {

    }

    public static class Model implements UnProguard {
        public String date;
    }
}
