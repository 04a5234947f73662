/*
 * Works like AccountSdkWebViewActivity, but the web view is made invisible after the parent's
 * setup and only showWebView makes it visible again; both steps do nothing while no web view
 * exists.
 */
package com.renvozo.library.account.activity;

import android.os.Bundle;
import android.view.View;

/**
 * An account web page that stays hidden (transparent) until the page asks to be shown
 * ({@code accountNeedShowWebView}).
 */
public class AccountSdkWebViewTransActivity extends AccountSdkWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWebView() != null) {
            getWebView().setVisibility(View.INVISIBLE);
        }
    }

    public void showWebView() {
        if (getWebView() != null) {
            getWebView().setVisibility(View.VISIBLE);
        }
    }
}
