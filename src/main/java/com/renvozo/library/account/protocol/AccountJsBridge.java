/*
 * Script handler that answers a web view script call synchronously: runCommand does no work beyond
 * reporting success, and invokeScript hands the given callback straight to the base handler's
 * sendResult.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptHandler;
import com.renvozo.webview.utils.UnProguard;

public class AccountJsBridge extends ScriptHandler {

    public AccountJsBridge(Activity activity, CommonWebView webView, Uri intentUri) {
        super(activity, webView, intentUri);
    }

    public <T extends UnProguard> void invokeScript(ModelCallback<T> callback) {
        sendResult(callback);
    }

    /**
     * Returning true tells the base handler the command was handled, and isAsync false marks the
     * reply as immediate.
     */
    @Override
    public boolean runCommand() {
        return true;
    }

    @Override
    public boolean isAsync() {
        return false;
    }
}
