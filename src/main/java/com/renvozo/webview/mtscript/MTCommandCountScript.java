/*
 * Routes a page's event-tracking request to the host. A non-empty eventId goes to the web view's
 * log-event listener with attributes and type when that listener exists, otherwise to
 * jsCallback.trackEvent without the type. The page is then acknowledged.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import java.util.HashMap;

public class MTCommandCountScript extends ScriptHandler {

    public MTCommandCountScript(Activity activity, CommonWebView webView, Uri uri) {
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

                // A missing or empty eventId skips reporting but still falls through to the
                // acknowledgement.
                if (model != null && !TextUtils.isEmpty(model.eventId)) {

                    Activity activity = getActivity();
                    if (activity == null) {
                        // A null activity returns early and skips the acknowledgement as well.
                        return;
                    }

                    CommonWebView webView = getWebView();
                    // The listener takes priority; jsCallback is used only when the listener is
                    // absent.
                    if (webView != null && webView.getWebPageLogEventListener() != null) {
                        webView.getWebPageLogEventListener().onScriptResult(activity, model.eventId, model.attributes, model.type);
                    } else if (jsCallback != null) {
                        jsCallback.trackEvent(activity, model.eventId, model.attributes);
                    }
                }

                loadUrl(getPostMessageScript());
            }

        });
        return true;
    }

    public static class Model implements UnProguard {
        public String type; // 事件类型
        public String eventId;
        public HashMap<String, String> attributes;

    }

}
