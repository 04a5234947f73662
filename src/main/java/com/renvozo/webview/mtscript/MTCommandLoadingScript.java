/*
 * Shows or hides a loading indicator at the page's request by passing Model.show to
 * jsCallback.showProgress, then acknowledges the page.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

public class MTCommandLoadingScript extends ScriptHandler {
    public MTCommandLoadingScript(Activity activity, CommonWebView webView, Uri uri) {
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
                Activity activity = getActivity();
                // Without an activity nothing happens, not even the acknowledgement; without
                // jsCallback the page is still acknowledged.
                if (activity != null) {
                    if (jsCallback != null) {
                        jsCallback.showProgress(activity, model.show);
                    }
                    loadUrl(getPostMessageScript());
                }
            }

        });
        return true;
    }

    public static class Model implements UnProguard {
        /**
         * Stays false unless the parameters set it, so a missing field is passed on as false.
         */
        public boolean show;
    }

}
