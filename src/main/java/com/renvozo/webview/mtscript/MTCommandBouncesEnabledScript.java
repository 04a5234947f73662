/*
 * Relays a page's bounces-enabled request to the host: sendResult parses the command parameters
 * into Model, the boolean goes to jsCallback when both it and the activity are present, and the
 * page is acknowledged either way.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

public class MTCommandBouncesEnabledScript extends ScriptHandler {
    public MTCommandBouncesEnabledScript(Activity activity, CommonWebView webView, Uri uri) {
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
                if (jsCallback != null && activity != null) {
                    jsCallback.onBouncesEnabledChanged(activity, model.value);
                }

                // Runs whether or not the value reached a callback.
                loadUrl(getPostMessageScript());
            }
        });
        return true;
    }

    public static class Model implements UnProguard {
        boolean value;
    }

}
