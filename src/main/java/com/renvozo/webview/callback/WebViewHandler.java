/*
 * Host-side services that the web view layer hands work to: loading URLs, running script commands,
 * picking images, saving to the album, progress and share UI, URL and scheme checks, bounce
 * toggling, downloads and JavaScript file injection. trackEvent has an empty default body, so an
 * implementer may ignore analytics events. Every other method must be provided.
 */
package com.renvozo.webview.callback;

import android.content.Context;

import com.renvozo.webview.mtscript.ScriptListener;
import com.renvozo.webview.mtscript.ShareParams;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public interface WebViewHandler {

    /**
     * 加载地址到WebView
     */
    void loadUrl(Context context, final String url,
            HashMap<String, String> extParams);

    /**
     * Returns a String built by the implementation. The variant below takes a second map of extra
     * parameters alongside the script parameters.
     */
    String executeScript(Context context, String url,
            HashMap<String, String> params, ScriptListener scriptListener);

    String executeScriptWithExtras(Context context, String url,
            HashMap<String, String> params,
            HashMap<String, String> extParams, ScriptListener scriptListener);

    /**
     * 选择图片
     */
    void openImageChooser(Context context, final String temp,
            final String userAgent, final int flag, final DialogCallback callback);

    /**
     * 保存图片
     */
    void saveImageToAlbum(Context context, String type, String data,
            String data1, String data2, DialogCallback callback);

    /**
     * 显示加载动画
     */
    void showProgress(Context context, boolean progressVisible);

    /**
     * 显示分享菜单
     */
    void showShareMenu(Context context, boolean temp, final String content,
            final String url, final ShareParams shareParams);

    /**
     * 处理网页地址相关信息
     */
    boolean handleUrl(Context context, String url);

    /**
     * 是否支持的Scheme
     */
    boolean isSchemeSupported(Context context, String url);

    /**
     * 网页开启或关闭回弹效果
     */
    void onBouncesEnabledChanged(Context context, boolean enabled);

    /**
     * 启动下载
     */
    void startDownload(Context context, String url, final String temp,
            ConfirmCallback installCallback);

    /**
     * To inject a JavaScript file into the WebView
     */
    void injectJavaScript(Context context, WebView webView, String jsPath);

    /**
     * 统计事件
     */
    default void trackEvent(Context context, String eventId, HashMap<String, String> attributes) {
    }

    /**
     * Declares no methods, so it serves only as a type that openImageChooser and saveImageToAlbum
     * accept.
     */
    interface DialogCallback {
    }

    /**
     * Carries a confirm or cancel answer; startDownload receives it as installCallback.
     */
    interface ConfirmCallback {

        void onConfirm();

        void onCancel();
    }
}
