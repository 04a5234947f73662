/*
 * JsBridgeManager turns a bridge URI into a command by calling this class, which delegates to
 * JsScriptHelper.createCommand; that method is package-private, so callers outside this package go
 * through here.
 */
package com.renvozo.meipaimv.web.jsbridge.uricommand;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.web.jsbridge.JsBridgeListener;
import com.renvozo.meipaimv.web.jsbridge.command.BaseJsBridgeCommand;
import com.renvozo.webview.core.CommonWebView;

public class CommandFactory {

    public static BaseJsBridgeCommand create(@NonNull BaseFragment host, @NonNull CommonWebView webView, @NonNull Uri uri, @NonNull JsBridgeListener listener) {
        return JsScriptHelper.createCommand(host, webView, uri, listener);
    }
}
