/*
 * WebViewCallback that intercepts nothing and only logs page start, success and error. Every URL
 * it logs goes through UrlUtils.stripQuery, so query strings never reach the log. On page start it
 * also logs which web core the view uses when debugging is enabled.
 */
package com.renvozo.meipaimv.web.util;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.callback.WebViewCallback;
import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

import java.util.Locale;

public class DefaultWebViewListener implements WebViewCallback {
    /**
     * All four interrupt hooks return false; only the page callbacks below do any work.
     */
    @Override
    public boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        return false;
    }

    @Override
    public boolean onInterruptInitJavaScript(CommonWebView view) {
        return false;
    }

    @Override
    public boolean onInterruptExecuteScript(CommonWebView view, Uri uri) {
        return false;
    }

    @Override
    public boolean onExecuteUnKnownScheme(CommonWebView view, Uri uri) {
        return false;
    }

    @Override
    public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
        WebLog.log(String.format(Locale.getDefault(), "onPageError:%s, errorCode:%d, description:%s",
                UrlUtils.stripQuery(failingUrl),
                errorCode, description));
    }

    @Override
    public void onPageSuccess(WebView view, String url) {
        WebLog.log(String.format("onPageSuccess:%s", UrlUtils.stripQuery(url)));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        WebLog.log(String.format("onPageStarted:%s", UrlUtils.stripQuery(url)));
        // The cast assumes the view passed in is a CommonWebView; any other WebView throws
        // ClassCastException here.
        WebLog.logWebViewInfo((CommonWebView) view);
    }
}
