/*
 * Routes a page's open request by its type. Type 2 hands the url to any app that can view it, and
 * every other type goes to the callback's share-menu opener along with the decoded data and the
 * share and header flags. After either path the page always gets an answer: the code-110 script
 * when a local url names a file that does not exist, otherwise the plain post-message script.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.io.FileUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import java.util.HashMap;

public class MTCommandOpenWebViewScript extends ScriptHandler {

    public MTCommandOpenWebViewScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        super(activity, commonWebView, uri);
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    /**
     * 跳转浏览器
     */
    @Override
    public boolean runCommand() {
        sendResult(new ModelCallback<Model>(Model.class) {
            @Override
            public void onModelParsed(Model model) {
                handleModel(model);
            }
        });

        return true;
    }

    protected void handleModel(Model model) {
        String url = model.url;
        final int type = model.type;
        // Any type other than 2 is folded into case 1, so unknown types take the in-app path.
        switch (type == 2 ? type : 1) {
            case 1:
                ShareParams shareParams = new ShareParams();
                shareParams.showShareButton = model.show_shareButton;
                shareParams.hideHeader = model.hideHeader;
                openWebView(model.islocal, url, decodeHash(model.data), shareParams);
                break;
            case 2:
                final Activity activity = getActivity();
                // With no activity or an empty url nothing is launched, but the page still gets
                // the reply below.
                if (activity != null && !TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        // This check runs after the launch step, so a missing local file has still been passed to
        // openWebView.
        if (model.islocal && !FileUtils.isFileExist(model.url)) {
            loadUrl(MTJavaScriptFactory.getCodeScript(getHandler(), 110));
        } else {
            loadUrl(getPostMessageScript());
        }
    }

    public void openWebView(boolean isLocal, String url, String data, ShareParams shareParams) {

        Activity activity = getActivity();
        if (jsCallback != null && activity != null) {
            jsCallback.showShareMenu(activity, isLocal, url, data, shareParams);
        }
    }

    public static class Model implements UnProguard {
        public String url;
        public int type;
        public boolean show_shareButton;
        public boolean hideHeader;
        public HashMap data;
        public boolean islocal;
    }
}
