/*
 * Base for commands that a web page triggers through a script URI. runCommand runs the subclass's
 * execute and always reports the command as handled, and isAsync always returns true. Subclasses
 * reply to the page by building a script with buildResponse and passing it to loadResponse. Each
 * subclass supplies its own UrlChecker, which isUrlAllowed consults outside pre-release and test
 * builds.
 */
package com.renvozo.meipaimv.web.jsbridge.command;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.web.jsbridge.uricommand.JsScriptHelper;
import com.renvozo.meipaimv.web.security.policy.UrlChecker;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptHandler;

import java.util.HashMap;

/**
 * JavaScript 协议处理器
 */
public abstract class BaseJsBridgeCommand extends ScriptHandler {

    /**
     * JavaScript运行的环境
     */
    private final Activity activity;

    public BaseJsBridgeCommand(@NonNull final Activity activity, @NonNull final CommonWebView webView, @NonNull final Uri scriptUri) {
        super(activity, webView, scriptUri);
        this.activity = activity;
    }

    /**
     * 执行JavaScript命令
     */
    abstract public void execute();

    /**
     * Wraps params into a post-message script addressed to getHandler(). A null map is passed
     * straight through, as LocalStorageSetCommand does for an empty reply.
     */
    public String buildResponse(@Nullable final HashMap<String, String> params) {
        return JsScriptHelper.getPostMessageScript(getHandler(), params);
    }

    public boolean isLoadingRequired() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCallback(@NonNull Object object) {
    }

    @Override
    public boolean runCommand() {
        // Returning true after execute marks the command handled even when execute only starts
        // asynchronous work.
        execute();
        return true;
    }

    /**
     * 校验网址是否允许执行该命令，预发布和测试环境下总是允许
     */
    public boolean isUrlAllowed(@NonNull String url) {
        // Each call gets a fresh checker from createChecker, so the access policy is set per
        // command type.
        return ApplicationConfigure.isPreOrBeta() ? true : createChecker().accepts(url);
    }

    /**
     * 将脚本交给WebView加载
     */
    public void loadResponse(@NonNull String script) {
        loadUrl(script);
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    /**
     * 创建{@link BaseJsBridgeCommand}安全校验器
     * @return 安全校验器
     */
    @NonNull
    public abstract UrlChecker createChecker();

}
