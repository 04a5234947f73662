/*
 * Handles a web page request to pick a region. It stores the handler parameter, then hands the
 * country, province and city from the parsed script data to the listener in one call.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptHandler;
import com.renvozo.webview.utils.UnProguard;

public class AccountSdkJsFunSelectRegion extends JsProtocolHandler {

    public static String handlerKey = "handler";

    /**
     * Static and rewritten on every handle call.
     */
    public static String handlerValue;

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        handlerValue = getQueryParam(uri, handlerKey);
        AccountJsBridge scriptHandler = new AccountJsBridge(activity, webView, uri);
        scriptHandler.invokeScript(scriptHandler.new ModelCallback<Model>(Model.class) {
            @Override
            protected void onModelParsed(Model model) {
                if (model != null) {
                    JsProtocolListener listener = getListener();
                    if (listener != null) {
                        // All three values go out in a single setRegion call, so the listener gets
                        // the country, province and city from the same script reply.
                        listener.setRegion(model.country, model.province, model.city);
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
        public String country;
        public String province;
        public String city;
    }
}
