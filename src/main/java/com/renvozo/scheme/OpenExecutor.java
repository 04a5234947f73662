/*
 * Reads the query parameters of an openapp URI and acts on them. If the target package is missing
 * or older than the requested version, it arranges an install; otherwise it opens the app.
 * parseModel turns the URI into a Model and needsInstall compares that against what is installed;
 * notifyResult and execute each start from a fresh parse. Install handling prefers a direct
 * download and uses the market when downloads are off or no url is given. Other urls go to
 * onFallback, which subclasses override.
 */
package com.renvozo.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.scheme.download.DownloadCallback;
import com.renvozo.scheme.download.Downloader;
import com.renvozo.scheme.util.SchemeUtils;

class OpenExecutor extends SchemeParams2 {

    /**
     * Passed straight to Downloader.download; it stays null unless setDownloader is called.
     */
    private DownloadCallback downloader;
    /**
     * Defaults to direct downloads; SchemeHandler clears it in silent mode so the market opens
     * instead.
     */
    private boolean download = true;

    public OpenExecutor(Context context, String uri) {
        super(context, Uri.parse(uri));
    }

    /**
     * && binds tighter than ||, so the version test applies only to an installed app. version=120
     * with installed versionCode 110 needs install; version 0, from a missing or non-numeric
     * parameter, never forces one.
     */
    private boolean needsInstall(Model model) {
        return !SchemeUtils.isAppInstalled(getContext(), model.packageName)
                || model.version > 0 && SchemeUtils.getVersionCode(getContext(), model.packageName) < model.version;
    }

    private Model parseModel() {
        Model model = new Model();
        model.packageName = getQueryParameter("package");
        model.url = getQueryParameter("url");
        model.scheme = getQueryParameter("scheme");
        model.version = getIntParameter("version");
        model.pushTitle = getQueryParameter("push_title");
        model.pushInstalled = getQueryParameter("push_installed");
        model.pushNotInstalled = getQueryParameter("push_not_installed");
        SchemeUtils.logDebug("BaseExecutor", "parseModel " + model);
        return model;
    }

    /**
     * The callback gets push_not_installed when an install is needed and push_installed otherwise,
     * with the full URI string as link; a null callback skips even the install check.
     */
    public void notifyResult(ParseCallback callback) {
        Model model = parseModel();
        if (callback != null) {
            if (needsInstall(model)) {
                callback.onResult(model.pushTitle, model.pushNotInstalled, getUriString());
            } else {
                callback.onResult(model.pushTitle, model.pushInstalled, getUriString());
            }
        }
    }

    public void setDownloader(DownloadCallback downloader) {
        this.downloader = downloader;
    }

    void setDownload(boolean download) {
        this.download = download;
    }

    /**
     * url 不是下载地址时回调.
     *
     * @param actualUrl 参数中的 url
     */
    protected void onFallback(String actualUrl) {

    }

    public boolean execute() {
        boolean flag = false;
        Model model = parseModel();
        // Without a package name nothing can be checked or launched, so execute returns false.
        if (TextUtils.isEmpty(model.packageName)) {
            SchemeUtils.logError("BaseExecutor", "execute failure, packageName is empty");
        } else {
            Context context = getContext();
            if (needsInstall(model)) {
                // A non-download url goes to onFallback; a download url is fetched directly, or
                // sent to the market in silent mode; no url at all also opens the market.
                if (!TextUtils.isEmpty(model.url)) {
                    if (SchemeUtils.isDownloadUrl(model.url)) {
                        if (download) {
                            Downloader.download(context, model.url, downloader);
                        } else {
                            SchemeUtils.openMarket(context, model.packageName);
                        }
                    } else {
                        onFallback(model.url);
                    }
                } else {
                    SchemeUtils.openMarket(context, model.packageName);
                }
                // Every install path reports true, including onFallback, whatever the fallback
                // does.
                flag = true;
            } else {
                // For an installed app with a scheme, the scheme opens as an ACTION_VIEW intent;
                // otherwise the package is launched through launchApp.
                if (context != null && !TextUtils.isEmpty(model.scheme)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is needed because the context need not be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(model.scheme));
                        context.startActivity(intent);
                        // Set only after startActivity returns, so an exception such as no
                        // matching activity leaves the result false.
                        flag = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    flag = SchemeUtils.launchApp(context, model.packageName);
                }
            }
        }
        return flag;
    }

    private static class Model {
        String packageName;
        String scheme;
        String url;
        int version;
        String pushTitle;
        String pushInstalled;
        String pushNotInstalled;

        @Override
        public String toString() {
            return "Model{" +
                    "packageName='" + packageName + '\'' +
                    ", scheme='" + scheme + '\'' +
                    ", url='" + url + '\'' +
                    ", version=" + version +
                    ", push_title='" + pushTitle + "'" +
                    ", push_installed='" + pushInstalled + "'" +
                    ", push_not_installed='" + pushNotInstalled + "'" +
                    '}';
        }
    }

    public interface ParseCallback {
        public void onResult(String title, String text, String link);
    }

}
