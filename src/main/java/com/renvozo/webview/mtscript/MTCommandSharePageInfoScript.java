/*
 * Reads description, image, link and title from the page's JSON and hands them, with an empty
 * dialog callback, to the host callback's saveImageToAlbum. Nothing is posted back to the page.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.callback.WebViewHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.WebViewUtils;

public class MTCommandSharePageInfoScript extends ScriptHandler {

    public MTCommandSharePageInfoScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        super(activity, commonWebView, uri);
    }

    @Override
    public boolean isAsync() {
        return true;
    }
    /**
     * 分享h5页面信息
     */
    @Override
    public boolean runCommand() {
        sendResult(new ModelCallback<Model>(Model.class) {
            @Override
            public void onModelParsed(Model model) {
                //分享h5页面信息
                String shareContent = model.description;
                String shareImageUrl = model.image;
                String link = model.link;
                String title = model.title;

                // The log line also includes the decoded page url, which is not passed on to the
                // callback.
                WebViewUtils.logInfo("MTScript", "title==" + title + "==localUri=" + getDecodedUrl() + " shareContent=" + shareContent + " shareImageUrl=" + shareImageUrl + " link:" + link);
                Activity activity = getActivity();
                // Without a callback or a live activity, the request is dropped without any reply.
                if (jsCallback != null && activity != null) {
                    jsCallback.saveImageToAlbum(activity, shareImageUrl, title, shareContent, link, new WebViewHandler.DialogCallback() {
                    });
                }
            }
        });
        return true;
    }

    public static class Model implements UnProguard{
        public String description;
        public String image;
        public String link;
        public String title;
    }
}
