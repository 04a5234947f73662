/*
 * Routes page-load events of a CommonWebView to its listener and decides which URLs leave the
 * normal load path. shouldOverrideUrlLoading and the -10 error branch both feed progressJS, which
 * tries each handler in turn: SchemeLauncher, the listener's intercept hook, MTCommand execution,
 * the listener's unknown-scheme hook, and finally a view intent. onPageStarted records each URL
 * without its fragment in mLoadingUrlSet, and onPageFinished removes it, so the bridge scripts are
 * injected once per recorded start. mReceiveError is cleared on a network, file or content page
 * start and set by handleReceivedError, and while set it blocks onPageSuccess. setCommonWebView
 * must be called before any callback that injects scripts or reads the page URL.
 */
package com.renvozo.webview.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import com.renvozo.webview.callback.WebViewCallback;
import com.renvozo.webview.callback.WebViewHandler;
import com.renvozo.webview.mtscript.MTCommandScriptFactory;
import com.renvozo.webview.mtscript.MTJavaScriptFactory;
import com.renvozo.webview.mtscript.SchemeLauncher;
import com.renvozo.webview.utils.WebH5ModuleUtils;
import com.renvozo.webview.utils.WebViewUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashSet;

public class CommonWebViewClient extends WebViewClient {
    private static final String TAG = "CommonWebViewClient";

    /**
     * 是否收到错误
     */
    private boolean mReceiveError = false;
    /**
     * 正在加载的URL
     */
    private HashSet<String> mLoadingUrlSet = new HashSet<>();

    /**
     * Null until setCommonWebView; the listener getters tolerate null, but doInitJsWebPage and the
     * 6.0+ error fallback dereference it.
     */
    private CommonWebView mCommonWebView;

    private void doInitJsWebPage() {
        //注入
        WebViewUtils.logDebug(TAG, "doInitJsWebPage");
        // The bridge script goes to every page, while the init script, which is built from the
        // view itself, is added only when WebH5ModuleUtils.isTrustedUrl accepts the current page
        // URL.
        mCommonWebView.loadUrl(MTJavaScriptFactory.getBridgeScript());

        if (WebH5ModuleUtils.isTrustedUrl(mCommonWebView.getUrl())) {
            mCommonWebView.loadUrl(MTJavaScriptFactory.getInitScript(mCommonWebView));
        }
    }

    private WebViewHandler getMtCommandScriptListener() {
        return mCommonWebView != null ? mCommonWebView.getMTCommandScriptListener() : null;
    }

    private String getSimpleUrl(String url) {
        //处理url
        try {
            // For "a.html#top" this gives "a.html", and a URL without '#' comes back unchanged;
            // any exception, such as from a null url, is printed and the input is returned as
            // given.
            url = url.split("#")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    private WebViewCallback getWebViewListener() {
        return mCommonWebView != null ? mCommonWebView.getCommonWebViewListener() : null;
    }

    /**
     * 执行 scheme 拦截
     */
    private boolean onWebViewInterceptScheme(CommonWebView mtCommonWebView, Uri url) {
        //执行 scheme 拦截 return true 表示拦截 url 不继续加载
        return getWebViewListener() != null && getWebViewListener().onInterruptExecuteScript(mtCommonWebView, url);
    }

    /**
     * 执行未知 scheme
     */
    private boolean onWebViewUnKnownScheme(CommonWebView mtCommonWebView, Uri url) {
        //return true 表示拦截 url 不继续加载
        return getWebViewListener() != null && getWebViewListener().onExecuteUnKnownScheme(mtCommonWebView, url);
    }

    private boolean progressJS(WebView view, String url) {
        // Both casts below depend on this check, because MTCommand execution needs a CommonWebView
        // and an Activity; anything else returns false and is left to the caller.
        if (!(view instanceof CommonWebView && view.getContext() instanceof Activity)) {
            return false;
        }

        //打开系统或其他应用
        if (SchemeLauncher.openUrl(view.getContext(), url)) {
            return true;
        }
        // Each step below returns true as soon as one handler claims the URL, so the order of the
        // steps sets precedence.
        Uri parseJs = Uri.parse(url);

        //执行拦截
        if (onWebViewInterceptScheme((CommonWebView) view, parseJs)) {
            return true;
        }

        //执行 MTCommand://
        if (MTCommandScriptFactory.isMtCommandUrl(url) &&
                MTCommandScriptFactory.execute((Activity) view.getContext(), (CommonWebView) view,
                        parseJs, getMtCommandScriptListener())) {
            return true;
        }

        //执行未知 Scheme
        if (!onWebViewUnKnownScheme((CommonWebView) view, parseJs) &&
                // 最后执行系统 scheme 实在没办法了
                !MTCommandScriptFactory.isMtCommandUrl(url)) {
            // Reached only when no earlier step claimed the URL, the unknown-scheme hook declined
            // it and it is not an MTCommand URL; an MTCommand URL whose execute returned false
            // therefore starts no intent.
            SchemeLauncher.startViewIntent(view.getContext(), url);
        }
        // Always true past the instanceof check, even when no intent was started, so the WebView
        // never loads such a URL itself.
        return true;
    }

    public CommonWebView getCommonWebView() {
        return mCommonWebView;
    }

    /**
     * Returns true only when a -10 error was taken over by progressJS; otherwise it marks the load
     * as failed, reports onPageError and returns false so the caller passes the error on to super.
     */
    protected boolean handleReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        WebViewUtils.logWarn(TAG, "onReceivedError[code:" + errorCode + "]:" + failingUrl);

        //当前错误是 url 不能处理 (-10)
        if (errorCode == -10 &&
                //执行 scheme 命令
                progressJS(view, failingUrl)) {
            WebViewUtils.logInfo(TAG, "progressJS success");
            return true;
        }
        // Because the flag is set here, the onPageFinished that follows skips onPageSuccess for
        // this load.
        mReceiveError = true;
        if (getWebViewListener() != null) {
            getWebViewListener().onPageError(view, errorCode, description, failingUrl);
        }
        return false;
    }

    public boolean isReceiveError() {
        return mReceiveError;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        WebViewUtils.logInfo(TAG, "onPageFinished:" + url);

        //处理url
        String simpleUrl = getSimpleUrl(url);
        // A finish with no recorded start, such as a second finish for the same URL, skips script
        // injection and only logs.
        if (mLoadingUrlSet.contains(simpleUrl)) {
            mLoadingUrlSet.remove(simpleUrl);
            //是否重载了 JS 初始化
            if (getWebViewListener() == null || !getWebViewListener().onInterruptInitJavaScript(mCommonWebView)) {
                //没有重载, 则执行原有逻辑
                doInitJsWebPage();
            }
        } else {
            WebViewUtils.logError(TAG, "This page already init js:" + url);
        }

        // onPageSuccess is still sent when injection was skipped, as long as no error has been
        // recorded since the last qualifying start.
        if (!mReceiveError && getWebViewListener() != null) {
            getWebViewListener().onPageSuccess(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        WebViewUtils.logInfo(TAG, "onPageStarted:" + url);

        //同一个 URL 可能会执行多次, 需要框架重载接口判断
        mLoadingUrlSet.add(getSimpleUrl(url));

        // Only network, file and content URLs clear the error flag and reach the listener's
        // onPageStarted; other schemes are tracked for injection but otherwise ignored.
        if (URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url)
                || URLUtil.isContentUrl(url)) {
            mReceiveError = false;
        } else {
            return;
        }
        if (getWebViewListener() != null) {
            getWebViewListener().onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, final int errorCode, final String description, final String failingUrl) {
        WebViewUtils.logInfo(TAG, "onReceivedError 6.0-");
        // From 6.0 (M) on, this overload only forwards to super, so main-frame errors there are
        // handled once, by the request-based overload below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //只处理6.0以下的逻辑
            super.onReceivedError(view, errorCode, description, description);
            return;
        }
        if (!handleReceivedError(view, errorCode, description, failingUrl)) {
            super.onReceivedError(view, errorCode, description, description);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        WebViewUtils.logInfo(TAG, "onReceivedError 6.0+");
        // Sub-resource errors go straight to super; only main-frame failures reach
        // handleReceivedError.
        if (request != null && request.isForMainFrame()) {
            // 对于其 request 为 main frame 时，我们需要按照之前的处理进行
            int errCode = -1;
            String description = "";
            if (error != null) {
                errCode = error.getErrorCode();
                description = String.valueOf(error.getDescription());
            }
            Uri failingUri = request.getUrl();
            // Falls back to the view's current URL when the request carries none, which needs
            // mCommonWebView to be set.
            String failingUrl = failingUri != null ? failingUri.toString() : mCommonWebView.getUrl();

            if (handleReceivedError(view, errCode, description, failingUrl)) {
                return;
            }
        }
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The decision is left to super and only logged; nothing here calls handler.proceed().
        super.onReceivedSslError(view, handler, error);
        Log.e(TAG,
                "call WebViewClient#onReceivedSslError; Current WebPage SSL has error. " +
                        "Don't ignore the problem by handler.proceed()");
    }

    public void setCommonWebView(CommonWebView view) {
        mCommonWebView = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebViewUtils.logDebug(TAG, "shouldOverrideUrlLoading:" + url);
        return (!URLUtil.isValidUrl(url) && progressJS(view, url)) ? true : super.shouldOverrideUrlLoading(view, url);
    }
}
