/*
 * Saves an image from a page-supplied URL and answers the page with either code 0 and the saved
 * path or code 110 on failure. isAsync returns true, so this command reports itself as
 * asynchronous.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.download.DownloadHelper;
import com.renvozo.webview.utils.CameraFileUtils;
import com.renvozo.webview.utils.UnProguard;

public class MTCommandDownloadImageScript extends ScriptHandler {
    public MTCommandDownloadImageScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean runCommand() {
        sendResult(new ModelCallback<Model>(Model.class) {
            @Override
            public void onModelParsed(Model model) {
                downloadImage(model);
            }

        });
        return true;
    }

    protected void downloadImage(Model model) {
        String script;
        if (DownloadHelper.saveImage(model.url)) {
            // The reported path is computed from the URL separately from the save, so the reply is
            // right only while both compute the same file name.
            String path = CameraFileUtils.getCameraSavePathWithName(model.url);
            script = MTJavaScriptFactory.getDataScript(getHandler(), "{code:0, path:'" + path + "'}");
        } else {
            script = MTJavaScriptFactory.getCodeScript(getHandler(), 110);
        }
        loadUrl(script);
    }

    public static class Model implements UnProguard {
        public String url;
    }
}
