/*
 * Maps an mtcommand URL to a script object chosen by its host. The script is given the caller's
 * WebViewHandler and then run, and the result says whether it took the URL. isEmpty and
 * isMtCommandUrl are standalone string checks.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.callback.WebViewHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.WebViewUtils;

import java.util.Locale;

/**
 * Runs the page's commands, {@code mtcommand://<command>?handler=<id>}: each command is one script,
 * which answers the page through {@code MTJs.postMessage}.
 */
public class MTCommandScriptFactory {

    /**
     * The scheme without its separator; isMtCommandUrl appends :// when matching.
     */
    public static final String SCHEME = "mtcommand";

    public static boolean isEmpty(String script) {
        // Whitespace-only text counts as empty; null is checked before trim.
        return TextUtils.isEmpty(script) || TextUtils.isEmpty(script.trim());
    }

    public static boolean isMtCommandUrl(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase(Locale.US).startsWith(SCHEME + "://");
    }

    /**
     * @return true when the URL named a known command and its script took it
     */
    public static boolean execute(Activity activity, CommonWebView webView, Uri uri, WebViewHandler handler) {
        // A null uri or an unknown host gives null here and false below, telling the caller that
        // no script took the URL.
        ScriptHandler script = createScript(activity, webView, uri);
        if (script == null) {
            WebViewUtils.logWarn("MTScript", "unknown command: " + uri);
            return false;
        }
        // Set before runCommand, so the handler is in place for the whole run.
        script.setCallback(handler);
        // The script's own result is returned unchanged.
        return script.runCommand();
    }

    private static ScriptHandler createScript(Activity activity, CommonWebView webView, Uri uri) {
        String command = uri == null ? null : uri.getHost();
        if (command == null) {
            return null;
        }
        // Matching ignores case: OpenAlbum and openalbum select the same script.
        switch (command.toLowerCase(Locale.US)) {
            case "openapp":
                return new MTCommandOpenAppScript(activity, webView, uri);
            case "openalbum":
                return new MTCommandOpenAlbumScript(activity, webView, uri);
            case "opencamera":
                return new MTCommandOpenCameraScript(activity, webView, uri);
            case "openwebview":
                return new MTCommandOpenWebViewScript(activity, webView, uri);
            case "sharephoto":
                return new MTCommandSharePhotoScript(activity, webView, uri);
            case "sharepageinfo":
                return new MTCommandSharePageInfoScript(activity, webView, uri);
            // Both names get the same script class; the uri passed on still carries which one was
            // asked.
            case "localstorageget":
            case "localstorageset":
                return new MTCommandStorageScript(activity, webView, uri);
            case "getproxy":
            // Four names, with and without the mt prefix, share one request script.
            case "postproxy":
            case "mtgetproxy":
            case "mtpostproxy":
                return new MTCommandRequestProxyScript(activity, webView, uri);
            case "count":
                return new MTCommandCountScript(activity, webView, uri);
            case "countpage":
                return new MTCommandCountPageScript(activity, webView, uri);
            case "loading":
                return new MTCommandLoadingScript(activity, webView, uri);
            case "bouncesenabled":
                return new MTCommandBouncesEnabledScript(activity, webView, uri);
            case "drawimage":
                return new MTCommandDrawImageScript(activity, webView, uri);
            case "downloadimage":
                return new MTCommandDownloadImageScript(activity, webView, uri);
            case "imagebase64get":
                return new MTCommandImageBase64GetScript(activity, webView, uri);
            case "downloadmodular":
                return new MTCommandDownloadModularScript(activity, webView, uri);
            case "broadcast":
                return new MTCommandBroadcastScript(activity, webView, uri);
            case "checkappinstalled":
                return new MTCommandCheckAppInstalledScript(activity, webView, uri);
            // Any other host is unknown and yields null.
            default:
                return null;
        }
    }
}
