/*
 * Downloads a named web module on request from a page: if the current URL passes the trusted
 * check, the command parameters are parsed into a Model and passed, with the web view and the
 * jsCallback field, to the module download helper. Otherwise only an error is logged.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.WebH5ModuleUtils;
import com.renvozo.webview.utils.WebViewUtils;

public class MTCommandDownloadModularScript extends ScriptHandler {
    public MTCommandDownloadModularScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public boolean runCommand() {
        if (!isTrustedUrl()) {
            WebViewUtils.logError("MTScript", "current url is not in WHITE LIST.");
        } else {
            sendResult(new ModelCallback<Model>(Model.class) {
                @Override
                public void onModelParsed(Model model) {
                    downloadModule(model);
                }

            });
        }
        // Returns true even when the URL check fails, so the command counts as handled either way.
        return true;
    }

    protected void downloadModule(Model model) {
        String url = model.url;
        String moduleName = model.module;

        // If url or module is empty, no download starts, but the post-message script is still
        // loaded.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(moduleName)) {
            WebH5ModuleUtils.downloadModule(getActivity(), moduleName, url, getWebView(), jsCallback, model.disableRefresh);
        }

        loadUrl(getPostMessageScript());
    }

    public static class Model implements UnProguard {
        public String url;
        public String module;
        /**
         * Stays false unless the parsed parameters set it.
         */
        public boolean disableRefresh;
    }

}
