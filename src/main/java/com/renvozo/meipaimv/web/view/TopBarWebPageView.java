package com.renvozo.meipaimv.web.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.meipaimv.widget.ScrollerWebView;
import com.renvozo.webview.callback.WebViewCallback;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.CommonWebViewClient;

public class TopBarWebPageView extends AbstractWebPageView {
    private View topBarView;
    private TextView closeView;
    private TextView leftMenuView;
    private TextView titleView;
    private ScrollerWebView scrollerWebView;
    private CommonWebView contentWebView;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.webview_fragment, container, false);
        closeView = (TextView) contentView.findViewById(R.id.tv_web_top_bar_close);
        titleView = (TextView) contentView.findViewById(R.id.tv_web_title);
        leftMenuView = (TextView) contentView.findViewById(R.id.tv_web_top_bar_left_menu);
        scrollerWebView = (ScrollerWebView) contentView.findViewById(R.id.webview);
        topBarView = contentView.findViewById(R.id.rl_web_top_bar);
        return contentView;
    }

    @Override
    public CommonWebView createWebView(View contentView) {
        contentWebView = (CommonWebView) scrollerWebView.getWebView();
        return contentWebView;
    }

    @Override
    public void hideRefresh() {
        super.hideRefresh();
        if (scrollerWebView != null) {
            if (scrollerWebView.getVisibility() != View.VISIBLE) {
                scrollerWebView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showRefresh() {
        super.showRefresh();
        if (scrollerWebView != null) {
            if (scrollerWebView.getVisibility() == View.VISIBLE) {
                scrollerWebView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void setListeners(View.OnClickListener onClickListener, CommonWebChromeClient chromeClient, CommonWebViewClient client, WebViewCallback webViewCallback) {
        super.setListeners(onClickListener, chromeClient, client, webViewCallback);
        leftMenuView.setOnClickListener(onClickListener);
        closeView.setOnClickListener(onClickListener);
    }

    @Override
    public void setTitle(String title) {
        // 标题栏可见且 title 不为空时才更新标题
        if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }
    }

    @Override
    public void setTopBarVisible(boolean visible) {
        if (topBarView != null) {
            if (!visible) {
                topBarView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setSourceText(String host) {
        if (scrollerWebView != null) {
            scrollerWebView.setText(String.format(BaseApplication.getApplication().getString(R.string.webpage_from), host));
        }
    }

    @Override
    public void setScrollerEnabled(boolean enabled) {
        if (scrollerWebView != null) {
            scrollerWebView.setEnableScroller(enabled);
        }
    }

    @Override
    public void updateTopBar() {
        if (closeView != null && titleView != null && contentWebView != null) {
            if (closeView.getVisibility() != View.VISIBLE && contentWebView.canGoBack()) {
                 closeView.setVisibility(View.VISIBLE);
                 titleView.setMaxEms(7);
            } else if (closeView.getVisibility() == View.VISIBLE && contentWebView.canGoBack() == false) {
                closeView.setVisibility(View.GONE);
                titleView.setMaxEms(9);
            }
        }
    }
}
