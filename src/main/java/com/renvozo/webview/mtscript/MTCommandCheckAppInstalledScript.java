/*
 * Reports to the page which of a list of packages are installed. After parsing, each package name
 * is checked in order and mapped to 1 or 0. The list is embedded in a javascript: URL that calls
 * MTJs.postMessage with the handler and an android platform tag.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.util.app.AppUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 检查应用安装命令
 */
public class MTCommandCheckAppInstalledScript extends ScriptHandler {
    public MTCommandCheckAppInstalledScript(Activity activity, CommonWebView webView, Uri uri) {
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
                // An absent or empty package list produces no reply at all.
                if (model.packages != null && model.packages.size() > 0) {
                    ArrayList<Integer> installedApps = checkInstalled(model.packages);
                    loadUrl(buildResultScript(getHandler(), installedApps));
                }
            }

        });
        return true;
    }

    final String buildResultScript(String handler, ArrayList<Integer> installedApps) {
        StringBuilder result = new StringBuilder();
        result.append("javascript:MTJs.postMessage({");
        result.append("handler:").append(handler).append(",");
        result.append("result:{");
        result.append("platform:'android',");
        // Arrays.toString yields JavaScript array syntax: packages ["a","b"] with only "a"
        // installed give apps:[1, 0], with positions matching the request order.
        result.append("apps:").append(Arrays.toString(installedApps.toArray()));
        result.append("}");
        result.append("});");
        return result.toString();
    }

    private ArrayList<Integer> checkInstalled(List<String> packages) {
        ArrayList<Integer> installedApps = new ArrayList<Integer>();
        // Duplicate names are checked again and each gets its own entry, so the output always has
        // the input's length.
        for (String aPackage : packages) {
            boolean isAppInstalled = AppUtils.isAppInstalled(aPackage);
            installedApps.add(isAppInstalled ? 1 : 0);
        }
        return installedApps;
    }

    public static class Model implements UnProguard {
        public List<String> packages;
        public List<String> schemes;
    }

}
