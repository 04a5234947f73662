package com.renvozo.meipaimv.web.jsbridge;

/**
 * js bridge listener
 */
public interface JsBridgeListener {

    // 调用 webClose 方法
    void onCallWebClose();

    // 调用 webGoBack 方法
    void onCallWebGoBack();

    // call 开始 webview 的 load 动画
    void onSetLoadingProgress(boolean get, String post);

    // webview bounces 控制 显示 隐藏
    void onWebViewBouncesEnableChanged(boolean enable);

    // 提示toast
    void onShotToast(String tip);

    // 在 webview 加载新界面
    void onLoadWebPage(String url);
}
