/*
 * A WebView built on the TBS WebView class, where every constructor ends in initWebView, which
 * hides both scroll bars and sends video parameters when an X5 extension is present. Whether the
 * X5 core is active is judged only by getX5WebViewExtension returning non-null, and isSystemCore,
 * getWebCoreDes and both proxy methods branch on that test. The proxy methods pick one of three
 * routes: ProxyHelper on the platform WebView when the system core backs the view, ProxyHelper on
 * the application context on newer API levels, or the extension's setHttpSystemProxy call
 * otherwise. Both proxy methods catch every Throwable and report failure as false.
 */
package com.renvozo.webcore;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.renvozo.webcore.internal.ProxyHelper;
import com.renvozo.webcore.log.WebLog;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Map;

/**
 * 本工程的WebView 基类
 */
public class MTWebView extends com.tencent.smtt.sdk.WebView {

    public MTWebView(Context context) {
        this(context, null);
    }

    public MTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context, attrs);
    }

    public MTWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView(context, attrs);
    }

    public MTWebView(Context context, AttributeSet attrs, int defStyle, Map<String, Object> jsInterfaceMap, boolean privateBrowsing) {
        super(context, attrs, defStyle, jsInterfaceMap, privateBrowsing);
        initWebView(context, attrs);
    }

    public MTWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        initWebView(context, attrs);
    }

    /**
     * Called from each constructor after super returns; the scroll bars are turned off on the view
     * returned by getView, not on this wrapper.
     */
    private void initWebView(Context context, AttributeSet attrs) {
        getView().setVerticalScrollBarEnabled(false);
        getView().setHorizontalScrollBarEnabled(false);
        settingX5Extension();
    }

    /**
     * 设置窗口像素格式为半透明
     */
    public static void onActivityCreate(Activity activity) {
        // Acts on the Activity's window rather than on any MTWebView, so it can be called before a
        // view exists.
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    private void settingX5Extension() {
        // Null when the system core backs this view, and then no video parameters are sent.
        IX5WebViewExtension x5WebViewExtension = getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            Bundle data = new Bundle();

            // The keys travel in a Bundle to invokeMiscMethod, so their spelling is not checked by
            // the compiler.
            data.putInt("DefaultVideoScreen", 1);
            data.putBoolean("standardFullScreen", false);

            x5WebViewExtension.invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * 获取MTWebView 引擎描述
     */
    public String getWebCoreDes(){
        // Example: with the X5 core active and QbSdk reporting version N, the result is
        // "TBS-X5_36840_" followed by N; with the system core it is the fixed "TBS-SYSTEM".
        return isSystemCore() ? "TBS-SYSTEM" : ("TBS-X5_36840_" + QbSdk.getTbsVersion(getContext()));
    }

    /**
     * 判断是否用使用的是系统WebView
     */
    public boolean isSystemCore() {
        return getX5WebViewExtension() == null;
    }

    /**
     * 取消代理以及代理端口
     */
    public boolean revertHttpProxy() {
        // Stays false unless a branch completes; a Throwable from any branch is logged and false
        // is returned.
        boolean success = false;
        try {
            // The instanceof test guards the cast below, so when the system core backs the view
            // but getView is not a platform WebView, control falls through to the API-level test.
            if (isSystemCore() && getView() instanceof android.webkit.WebView) {
                android.webkit.WebView webView = (android.webkit.WebView) getView();
                success = ProxyHelper.resetProxy(webView, webView.getContext().getApplicationContext().getApplicationInfo().className);
            } else if (Build.VERSION.SDK_INT >= 19) {
                Context appContext = getContext().getApplicationContext();
                success = ProxyHelper.resetProxy(appContext, appContext.getApplicationInfo().className);
            } else {
                // Reached only below API 19; a null extension returns false directly, and the
                // fixed address string ":-1" is what this method sends as the reset value.
                IX5WebViewExtension ext = getX5WebViewExtension();
                if (ext == null) {
                    return false;
                }
                Bundle bundle = new Bundle();
                bundle.putString("address", ":-1");
                ext.invokeMiscMethod("setHttpSystemProxy", bundle);
                success = true;
            }
        } catch (Throwable t) {
            WebLog.warnException(t, "revert http proxy error.");
        }
        return success;
    }

    /**
     * 设置http 代理
     */
    public boolean setHttpProxy(String host, int port) {
        boolean success = false;
        WebLog.debug("set http proxy : " + host + ":" + port);
        // A null or empty host or a negative port skips every branch, logs an error and returns
        // false; port 0 passes this check.
        if (!TextUtils.isEmpty(host) && port >= 0) {
            try {
                if (isSystemCore() && getView() instanceof android.webkit.WebView) {
                    android.webkit.WebView webView = (android.webkit.WebView) getView();
                    success = ProxyHelper.setProxy(webView, host, port, webView.getContext().getApplicationContext().getApplicationInfo().className);
                } else if (Build.VERSION.SDK_INT > 19) {
                    success = ProxyHelper.setProxy(getContext().getApplicationContext(), host, port, getContext().getApplicationInfo().className);
                } else {
                    IX5WebViewExtension ext = getX5WebViewExtension();
                    if (ext == null) {
                        return false;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("address", host + ":" + port);
                    ext.invokeMiscMethod("setHttpSystemProxy", bundle);
                    // The return value of invokeMiscMethod is not consulted; success means only
                    // that the call did not throw.
                    success = true;
                }
            } catch (Throwable t) {
                WebLog.warnException(t, "set tbs http proxy error!");
            }
        } else {
            WebLog.error("http proxy is invalid: " + host + ":" + port);
        }
        return success;
    }

}
