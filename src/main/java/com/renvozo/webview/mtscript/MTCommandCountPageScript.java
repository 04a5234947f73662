/*
 * Forwards page-timing events to the web view's page-time listener. A type of "start" goes to
 * onSuccess, and any other value, including null, goes to onFailure; both carry the page id.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.callback.MessageCallback;
import com.renvozo.webview.utils.UnProguard;

public class MTCommandCountPageScript extends ScriptHandler {

    public MTCommandCountPageScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public boolean runCommand() {
        sendResult(new ModelCallback<Model>(Model.class) {
            @Override
            public void onModelParsed(Model model) {
                CommonWebView commonWebView = getWebView();
                // Without a web view there is no acknowledgement; with one, the page is
                // acknowledged even when no listener is set.
                if (commonWebView != null) {
                    MessageCallback callback = commonWebView.getWebPageTimeEventListener();
                    if (callback != null) {
                        // Calling equals on the literal keeps a null type from throwing.
                        if ("start".equals(model.type)) {
                            callback.onSuccess(model.page_id);
                        } else {
                            callback.onFailure(model.page_id);
                        }
                    }
                    loadUrl(getPostMessageScript());
                }
            }

        });
        return true;
    }

    public static class Model implements UnProguard {
        public String page_id;
        public String type;
    }

}
