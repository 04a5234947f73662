/*
 * Listener for web view events. The onInterrupt methods let the implementer stop script execution,
 * JavaScript setup or a download by returning true. The page methods report when a load starts,
 * succeeds or fails. onExecuteUnKnownScheme receives a script URI together with the view it came
 * from.
 */
package com.renvozo.webview.callback;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

public interface WebViewCallback {

    /**
     * 在执行脚本前会回调这个方法，返回true则中断这一操作
     */
    boolean onInterruptExecuteScript(CommonWebView commonWebView, Uri scriptUri);

    boolean onInterruptInitJavaScript(CommonWebView commonWebView);

    boolean onInterruptDownloadStart(final String url, final String userAgent,
            final String contentDisposition, final String mimetype,
            final long contentLength);

    boolean onExecuteUnKnownScheme(CommonWebView commonWebView, Uri scriptUri);

    /**
     * WebView加载失败
     */
    void onPageError(WebView view, int errorCode, String description,
            String failingUrl);

    /**
     * 网页成功加载后回调
     */
    void onPageSuccess(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);
}
