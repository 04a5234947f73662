/*
 * Handles a web page request to pick a country code. It records the page's handler query
 * parameter, asks the bridge to run the script with a callback typed to Model, and passes the
 * parsed country to the registered listener. The prepare and release hooks do nothing.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptHandler;
import com.renvozo.webview.utils.UnProguard;

public class AccountSdkJsFunSelectCountryCodes extends JsProtocolHandler {

    public static String handlerKey = "handler";

    /**
     * Static, so each handle call overwrites it for every instance; it is null when the URI lacks
     * the parameter.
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
                        listener.setCountryCode(model.country);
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
    }
}
