/*
 * Opens another app, or gets it installed, at the page's request. openApp first checks whether the
 * named package is missing or older than the requested version; if so it opens the market,
 * downloads an APK or loads the URL in this web view. Otherwise it opens the scheme through an
 * ACTION_VIEW intent, or launches the package when no scheme is given.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvozo.library.util.app.AppUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.download.DownloadHelper;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.WebViewUtils;

/**
 * API-调起应用，打开URL<br>
 */
public class MTCommandOpenAppScript extends ScriptHandler {
    /**
     * Read from the web view once at construction; stays true when there is no web view.
     */
    private boolean canDownloadApk = true;
    public MTCommandOpenAppScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
        if (webView != null) {
            canDownloadApk = webView.isCanDownloadApk();
        }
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
                openApp(model);
            }
        });
        return true;
    }

    protected boolean openApp(Model model) {
        String pkg = model.packageName;
        String scheme = model.scheme;
        String url = model.url;
        Activity activity = getActivity();

        // Requested version 300 with an installed build of 250 takes this branch; with an empty
        // url the market page for the package opens.
        if (needsInstall(model)) {
            if (TextUtils.isEmpty(url)) {
                WebViewUtils.openInMarket(activity, pkg);
            } else if (WebViewUtils.isApkUrl(url)) {
                if (canDownloadApk) {
                    CommonWebView webView = getWebView();
                    // APK URLs are downloaded directly only when allowed; otherwise the market
                    // opens.
                    DownloadHelper.downloadApp(url, webView != null ? webView.getDownloadApkListener() : null);
                } else {
                    WebViewUtils.openInMarket(activity, pkg);
                }
            } else {
                // Any other URL loads in this web view through the overload below.
                loadUrl(getWebView(), url);
            }
        } else if (activity != null && !TextUtils.isEmpty(scheme)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(scheme));
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(pkg) && AppUtils.isAppInstalled(pkg)) {
            AppUtils.launchApp(activity, pkg);
        }

        return true;
    }

    private boolean needsInstall(Model model) {
        boolean needsInstall = false;
        if (!TextUtils.isEmpty(model.packageName)) {
            if (!AppUtils.isAppInstalled(model.packageName)) {
                needsInstall = true;
            } else if (model.version > 0 && WebViewUtils.getVersionCode(model.packageName) < model.version) {
                needsInstall = true;
            }
        }
        return needsInstall;
    }

    protected void loadUrl(CommonWebView webView, String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public static class Model implements UnProguard {
        public int version;
        /**
         * The page sends this field as "package", which is a Java keyword, so the JSON name is
         * mapped here.
         */
        @SerializedName("package")
        public String packageName;
        public String scheme;
        public String url;

        public String push_title;
        public String push_installed;
        public String push_not_installed;
    }
}
