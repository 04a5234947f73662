/*
 * Lets the page ask for backward navigation by forwarding the request to the listener's
 * onCallWebGoBack. execute loads no reply script, so the page receives no result.
 */
package com.renvozo.meipaimv.web.jsbridge.command.common;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.web.jsbridge.JsBridgeListener;
import com.renvozo.meipaimv.web.jsbridge.command.BaseJsBridgeCommand;
import com.renvozo.meipaimv.web.security.policy.BasicUrlChecker;
import com.renvozo.meipaimv.web.security.policy.UrlChecker;
import com.renvozo.webview.core.CommonWebView;

/**
 * JS调用Web返回
 */
public class WebGoBackCommand extends BaseJsBridgeCommand {

    private final JsBridgeListener callback;

    public WebGoBackCommand(@NonNull final Activity activity, @NonNull final CommonWebView webView,
            @NonNull final Uri scriptUri, @NonNull final JsBridgeListener callback) {
        super(activity, webView, scriptUri);
        this.callback = callback;
    }

    @Override
    public void execute() {
        callback.onCallWebGoBack();
    }

    @NonNull
    @Override
    public UrlChecker createChecker() {
        // Uses the same BasicUrlChecker policy as WebCloseCommand, so any page allowed to close
        // the view may also go back.
        return new BasicUrlChecker();
    }
}
