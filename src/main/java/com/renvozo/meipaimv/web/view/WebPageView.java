/*
 * Contract between a web page screen and its views. createView builds the layout and must be
 * called before the other methods. After that the caller wires listeners with setListeners, loads
 * pages with loadUrl, and drives progress, the refresh panel, the title, the top bar and the web
 * view lifecycle through the remaining methods.
 */
package com.renvozo.meipaimv.web.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.CommonWebViewClient;
import com.renvozo.webview.callback.WebViewCallback;

import java.util.Map;

public interface WebPageView {
    View createView(LayoutInflater inflater, ViewGroup container);

    void showRefresh();

    void setProgress(int newProgress);

    void onActivityResult(int requestCode, int resultCode, Intent data) ;

    void hideKeyboard(Activity activity);

    void setListeners(View.OnClickListener onClickListener, CommonWebChromeClient chromeClient, CommonWebViewClient client, WebViewCallback webViewCallback);

    void setTitle(String title);

    void setSourceText(String host);

    /**
     * headers may be null; AbstractWebPageView then loads the URL without extra headers.
     */
    void loadUrl(String url, Map<String, String> headers);

    void hideProgress(boolean animate);

    void hideRefresh();

    CommonWebView getWebView();

    boolean isRefreshShowing();

    void setScrollerEnabled(boolean enabled);

    void setTopBarVisible(boolean visible);

    void destroyWebView();

    void resumeWebView();

    void pauseWebView();

    /**
     * Returns whether the back step was taken inside the web view.
     */
    boolean goBack();

    void clearWebView();

    void updateTopBar();
}
