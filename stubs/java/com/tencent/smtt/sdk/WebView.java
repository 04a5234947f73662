// Stand-in for the Tencent X5 (TBS) SDK, which no registry serves: only the members this app calls.
// Like the X5 view on the system core, it is a FrameLayout holding an android.webkit.WebView
// (getView()), to which it hands each call on; the system view's client callbacks are handed on to
// the X5 clients with this view as their view. No X5 core is loaded, so getX5WebViewExtension()
// is null.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

/**
 * Each system callback reaches SystemClient or SystemChromeClient, which read the client fields
 * only when the callback fires, so a client set after construction still gets every later event;
 * until one is set, the no-op base clients answer. The settings wrapper is made on first use and
 * then reused.
 */
public class WebView extends FrameLayout {

    private final android.webkit.WebView systemView;
    private WebSettings settings;
    private WebViewClient client = new WebViewClient();
    private WebChromeClient chromeClient = new WebChromeClient();

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, false);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        this(context, attrs, defStyle, null, privateBrowsing);
    }

    /**
     * privateBrowsing is ignored in this stub, and attrs and defStyle style only this FrameLayout,
     * not the inner system view it creates.
     */
    public WebView(Context context, AttributeSet attrs, int defStyle, Map<String, Object> jsInterfaces, boolean privateBrowsing) {
        super(context, attrs, defStyle);
        systemView = new android.webkit.WebView(context);
        addView(systemView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (jsInterfaces != null) {
            for (Map.Entry<String, Object> each : jsInterfaces.entrySet()) {
                systemView.addJavascriptInterface(each.getValue(), each.getKey());
            }
        }
        systemView.setWebViewClient(new SystemClient());
        systemView.setWebChromeClient(new SystemChromeClient());
    }

    /**
     * A fixed 0 in this stub, which loads no X5 core; the real SDK reports the version of the
     * installed core.
     */
    public static int getTbsCoreVersion(Context context) {
        return 0;
    }

    public View getView() {
        return systemView;
    }

    /** How far the page is scrolled down, in pixels. */
    public int getWebScrollY() {
        return systemView.getScrollY();
    }

    public IX5WebViewExtension getX5WebViewExtension() {
        return null;
    }

    public WebSettings getSettings() {
        if (settings == null) {
            settings = new WebSettings(systemView.getSettings());
        }
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        this.client = client;
    }

    public void setWebChromeClient(WebChromeClient client) {
        this.chromeClient = client;
    }

    public void setDownloadListener(DownloadListener listener) {
        systemView.setDownloadListener(listener);
    }

    /** Runs a script in the page shown; the result goes to the callback, if any. */
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        systemView.evaluateJavascript(script, callback);
    }

    /** A {@code javascript:} URL runs in the page shown, as the X5 core does, and loads nothing. */
    public void loadUrl(String url) {
        if (url != null && url.startsWith("javascript:")) {
            systemView.evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            systemView.loadUrl(url);
        }
    }

    /**
     * With headers, a javascript: URL is not turned into a script call as in the one-argument
     * loadUrl, but goes to the system view as it is.
     */
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        systemView.loadUrl(url, additionalHttpHeaders);
    }

    public String getUrl() {
        return systemView.getUrl();
    }

    public boolean canGoBack() {
        return systemView.canGoBack();
    }

    public void goBack() {
        systemView.goBack();
    }

    public void clearHistory() {
        systemView.clearHistory();
    }

    @SuppressWarnings("deprecation")
    public void clearView() {
        systemView.clearView();
    }

    public String getTitle() {
        return systemView.getTitle();
    }

    public WebBackForwardList copyBackForwardList() {
        return new WebBackForwardList(systemView.copyBackForwardList());
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public void reload() {
        systemView.reload();
    }

    public void clearCache(boolean includeDiskFiles) {
        systemView.clearCache(includeDiskFiles);
    }

    public void onPause() {
        systemView.onPause();
    }

    public void onResume() {
        systemView.onResume();
    }

    public void destroy() {
        systemView.destroy();
    }

    /** The X5 core takes file-chooser results here; the system core answers through the chrome client. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult result = systemView.getHitTestResult();
        return result == null ? null : new HitTestResult(result);
    }

    public static class HitTestResult {

        public static final int IMAGE_TYPE = android.webkit.WebView.HitTestResult.IMAGE_TYPE;
        public static final int SRC_IMAGE_ANCHOR_TYPE = android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;

        private final android.webkit.WebView.HitTestResult result;

        HitTestResult(android.webkit.WebView.HitTestResult result) {
            this.result = result;
        }

        public int getType() {
            return result.getType();
        }

        public String getExtra() {
            return result.getExtra();
        }
    }

    private class SystemClient extends android.webkit.WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            return client.shouldOverrideUrlLoading(WebView.this, url);
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
            WebResourceResponse response = client.shouldInterceptRequest(WebView.this, url);
            return response == null ? null : response.toSystem();
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            client.onPageStarted(WebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            client.onPageFinished(WebView.this, url);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(WebView.this, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                    android.webkit.WebResourceError error) {
            client.onReceivedError(WebView.this, new WebResourceRequest(request), new WebResourceError(error));
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler,
                                       android.net.http.SslError error) {
            client.onReceivedSslError(WebView.this, new SslErrorHandler(handler), new SslError(error));
        }
    }

    private class SystemChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            chromeClient.onProgressChanged(WebView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            chromeClient.onReceivedTitle(WebView.this, title);
        }

        @Override
        public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue,
                                  android.webkit.JsPromptResult result) {
            return chromeClient.onJsPrompt(WebView.this, url, message, defaultValue, new JsPromptResult(result));
        }

        @Override
        public void onShowCustomView(View view, final CustomViewCallback callback) {
            chromeClient.onShowCustomView(view, new IX5WebChromeClient.CustomViewCallback() {
                @Override
                public void onCustomViewHidden() {
                    callback.onCustomViewHidden();
                }
            });
        }

        @Override
        public void onHideCustomView() {
            chromeClient.onHideCustomView();
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView webView, final android.webkit.ValueCallback<Uri[]> callback,
                                         FileChooserParams params) {
            return chromeClient.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    callback.onReceiveValue(value);
                }
            }, new WebChromeClient.FileChooserParams(params));
        }
    }
}
