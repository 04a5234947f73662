/*
 * Sets the title shown by the listener from a web page request. When the bridge reports a script
 * handler, the title comes from the text field of the script's data; otherwise it is read from the
 * URI's text query parameter. Either way, showTitle drops empty or null titles.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptHandler;
import com.renvozo.webview.utils.UnProguard;

public class AccountSdkJsFunWebViewTitle extends JsProtocolHandler {

    /**
     * Empty or null text leaves the current title unchanged, and a listener that is unset or
     * collected is skipped.
     */
    private void showTitle(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            JsProtocolListener listener = getListener();
            if (listener != null) {
                listener.setTitle(msg);
            }
        }
    }
    private final String textKey = "text";

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {

        AccountJsBridge scriptHandler = new AccountJsBridge(activity, webView, uri);
        if (scriptHandler.hasHandler()) {
            scriptHandler.invokeScript(scriptHandler.new ModelCallback<Model>(Model.class) {
                @Override
                protected void onModelParsed(Model model) {
                    if (model != null) {
                        showTitle(model.text);
                    }
                }
            });
        } else {
            showTitle(getQueryParam(uri, textKey));
        }

        return true;
    }

    @Override
    public void onRelease(Uri uri) {

    }

    public static class Model implements UnProguard {
        public String text;
    }
}
