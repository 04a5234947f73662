/*
 * Base WebPageView that owns three views from the inflated layout, the tap-to-refresh panel, the
 * web view and the progress bar, and implements the shared behaviour on them; subclasses supply
 * the layout and the web view. createView must run first: it calls inflateView and then
 * createWebView with the inflated content. Until then every field is null and the other methods do
 * nothing. Lifecycle calls and activity results from the host are passed on to the web view.
 */
package com.renvozo.meipaimv.web.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.webview.callback.WebViewCallback;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.CommonWebViewClient;

import java.util.Map;

public abstract class AbstractWebPageView implements WebPageView {
    private View clickRefreshView;
    private CommonWebView webView;
    private ProgressBar progressBar;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // inflateView runs before createWebView, so a subclass may cache child views in
        // inflateView and use them in createWebView.
        View contentView = inflateView(inflater, container);
        // The layout must contain rl_web_click_refresh and pb_web; if one is missing its field
        // stays null and the methods using it do nothing.
        clickRefreshView = contentView.findViewById(R.id.rl_web_click_refresh);
        webView = createWebView(contentView);
        progressBar = (ProgressBar) contentView.findViewById(R.id.pb_web);
        return contentView;
    }

    public abstract View inflateView(LayoutInflater inflater, ViewGroup container);

    public abstract CommonWebView createWebView(View contentView);

    @Override
    public void showRefresh() {
        if (clickRefreshView != null) {
            if (clickRefreshView.getVisibility() != View.VISIBLE) {
                clickRefreshView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setProgress(int newProgress) {
        if (progressBar != null) {
            // Any progress update makes the bar visible again, even after hideProgress.
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webView != null) {
            // Results are passed on only once createView has set the web view; earlier ones are
            // dropped.
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void hideKeyboard(Activity activity) {
        // The activity must still be alive; the window token comes from the web view, so the
        // keyboard is hidden for that view's window.
        if (webView != null && ActivityUtils.isAlive(activity)) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
    }

    @Override
    public void setListeners(View.OnClickListener onClickListener, CommonWebChromeClient chromeClient, CommonWebViewClient client, WebViewCallback webViewCallback) {
        if (clickRefreshView != null) {
            // The refresh panel gets the caller's click listener, while the web view gets the
            // chrome client, the view client and the callback.
            clickRefreshView.setOnClickListener(onClickListener);
        }
        if (webView != null) {
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(client);
            webView.setCommonWebViewListener(webViewCallback);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> header) {
        if (webView != null) {
            // A null map selects the overload without headers; an empty map is still passed as
            // headers.
            if (header == null) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(url, header);
            }
        }
    }

    @Override
    public void hideProgress(boolean animate) {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            if (animate) {
                // Fades from full to zero opacity over 1000 ms; the bar is set GONE right after
                // the animation starts, and unlike the other branch its progress value is not
                // reset to 0.
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setDuration(1000);

                progressBar.startAnimation(animation);
                progressBar.setVisibility(View.GONE);
            } else {
                // Progress is reset to 0 before hiding, so the bar holds no old value.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public CommonWebView getWebView() {
        return webView;
    }

    @Override
    public boolean isRefreshShowing() {
        // True only when the panel exists and is VISIBLE; the INVISIBLE state set by hideRefresh
        // counts as not showing.
        if (clickRefreshView != null && clickRefreshView.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    @Override
    public void destroyWebView() {
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void pauseWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public boolean goBack() {
        boolean res = false;
        // Returns true only when the web view had history to go back to; otherwise the caller has
        // to handle the back press itself, e.g. by closing the page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            res = true;
        }
        return res;
    }

    @Override
    public void clearWebView() {
        if (webView != null) {
            webView.clearView();
        }
    }

    @Override
    public void hideRefresh() {
        if (clickRefreshView != null) {
            if (clickRefreshView.getVisibility() == View.VISIBLE) {
                // INVISIBLE keeps the panel's layout space, unlike GONE.
                clickRefreshView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
