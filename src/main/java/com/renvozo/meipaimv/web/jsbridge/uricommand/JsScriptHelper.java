/*
 * Builds the native side of the bridge. createCommand maps a URI host to a command object, and the
 * script methods assemble javascript: URLs that run in the page when passed to the web view's
 * loadUrl. The MPJs scripts carry an event name wrapped in underscores, plus the access token and
 * language read at call time. getDispatchScript targets WebviewJsBridge with a caller-supplied
 * event name. Values from data and params are added as raw JavaScript expressions, so callers must
 * pass valid literals. Token and language are placed between single quotes as they are.
 */
package com.renvozo.meipaimv.web.jsbridge.uricommand;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.params.CommonParamsManager;
import com.renvozo.meipaimv.web.jsbridge.JsBridgeListener;
import com.renvozo.meipaimv.web.jsbridge.command.BaseJsBridgeCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.LocalStorageGetCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.LocalStorageSetCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.RequestProxyCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.WebCloseCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.WebGoBackCommand;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.webview.core.CommonWebView;

import java.util.HashMap;
import java.util.Map;

public class JsScriptHelper {

    /** js 命令功能列表 */
    static BaseJsBridgeCommand createCommand(@NonNull BaseFragment host, @NonNull CommonWebView webView, @NonNull Uri uri, @NonNull JsBridgeListener listener) {
        BaseJsBridgeCommand command = null;
        final Activity activity = host.getActivity();
        if (activity != null && !activity.isFinishing()) {
            switch (uri.getHost()) {
                case "getproxy": {
                    //通过服务器代理 GET 请求
                    command = new RequestProxyCommand(activity, webView, uri, listener, false);
                    break;
                }
                case "postproxy": {
                    //通过服务器代理 POST 请求
                    command = new RequestProxyCommand(activity, webView, uri, listener, true);
                    break;
                }
                case "localstorageset": {
                    //存储本地数据命令
                    command = new LocalStorageSetCommand(activity, webView, uri);
                    break;
                }
                case "localstorageget": {
                    //获取本地数据命令
                    command = new LocalStorageGetCommand(activity, webView, uri);
                    break;
                }
                case "closeWebview": {
                    //关闭webView 命令
                    command = new WebCloseCommand(activity, webView, uri, listener);
                    break;
                }
                case "goBack": {
                    //webhistory.back()
                    command = new WebGoBackCommand(activity, webView, uri, listener);
                    break;
                }
            }
        }
        return command;
    }


    /**
     * Produces javascript:MPJs.dispatchEvent('_update_',{access_token:'<token>', local:1,
     * language: '<lang>'}); with values read when called, so a call made after login or logout
     * sends the current state.
     */
    public static String getUpdateScript() {
        StringBuilder js = new StringBuilder();
        js.append("javascript").append(':');
        //分发事件
        js.append("MPJs").append('.').append("dispatchEvent").append('(');
        js.append('\'').append('_').append("update").append('_').append('\'').append(',');
        js.append('{');
        js.append("access_token").append(':').append('\'').append(AccessTokenKeeper.getOauthBean().getAccess_token()).append('\'');
        js.append(',').append(' ');
        js.append("local").append(':').append('1').append(',').append(' ');
        js.append("language").append(':').append(' ').append('\'').append(CommonParamsManager.getLanguage()).append('\'');
        js.append('}');
        js.append(')').append(';');
        return js.toString();
    }


    public static String getInitScript(String data) {
        //当前用户的token access_token
        int width = (int) (DensityUtils.getScreenWidth() / DensityUtils.getDensity());
        String access_token = AccessTokenKeeper.getOauthBean().getAccess_token();
        String language = CommonParamsManager.getLanguage();
        // The two branches differ only in the trailing data field. An empty or null data leaves it
        // out. Otherwise data is appended verbatim, so it must already be a JavaScript literal
        // such as a quoted string or an object.
        if (TextUtils.isEmpty(data)) {
            StringBuilder js = new StringBuilder();
            js.append("javascript").append(':');
            js.append("MPJs").append('.').append("dispatchEvent").append('(');
            js.append('\'').append('_').append("init").append('_').append('\'').append(',').append(' ');
            js.append('{');
            js.append("width").append(':').append(width).append(',').append(' ');
            js.append("access_token").append(':').append(' ').append('\'').append(access_token).append('\'');
            js.append(',').append(' ');
            js.append("language").append(':').append(' ').append('\'').append(language).append('\'');
            js.append(',').append(' ');
            js.append("local").append(':').append('1');
            js.append('}');
            js.append(')').append(';');
            return js.toString();
        } else {
            StringBuilder js = new StringBuilder();
            js.append("javascript").append(':');
            js.append("MPJs").append('.').append("dispatchEvent").append('(');
            js.append('\'').append('_').append("init").append('_').append('\'').append(',').append(' ');
            js.append('{');
            js.append("width").append(':').append(width).append(',').append(' ');
            js.append("access_token").append(':').append(' ').append('\'').append(access_token).append('\'');
            js.append(',').append(' ');
            js.append("language").append(':').append(' ').append('\'').append(language).append('\'');
            js.append(',').append(' ');
            js.append("local").append(':').append('1').append(',').append(' ');
            js.append("data").append(':').append(' ').append(data);
            js.append('}');
            js.append(')').append(';');
            return js.toString();
        }
    }


    /**
     * method is quoted as the event name and action becomes the numeric type. Example: ("login",
     * 2, "{}") gives javascript:WebviewJsBridge.dispatchEvent('login',{type:2,data:{}}); and a
     * null data String appends the word null.
     */
    public static String getDispatchScript(String method, int action, String data) {
        StringBuilder js = new StringBuilder();
        js.append("javascript").append(':');
        js.append("WebviewJsBridge").append('.').append("dispatchEvent").append('(');
        js.append('\'').append(method).append('\'').append(',');
        js.append('{');
        js.append("type").append(':').append(action).append(',');
        js.append("data").append(':').append(data);
        js.append('}');
        js.append(')').append(';');
        return js.toString();
    }

    /**
     * Each params entry becomes key:value with the value unquoted, in HashMap iteration order,
     * followed by the quoted handler name. Example: {code=0} with call cb gives
     * javascript:MPJs.postMessage({code:0,handler:'cb'}); and a null map gives only the handler
     * field.
     */
    public static String getPostMessageScript(String call, @Nullable HashMap<String, String> params) {
        StringBuilder js = new StringBuilder();
        js.append("javascript").append(':');
        js.append("MPJs").append('.').append("postMessage").append('(').append('{');
        if (params != null) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                js.append(item.getKey()).append(':').append(item.getValue()).append(',');
            }
        }
        js.append("handler").append(':').append('\'').append(call).append('\'');
        js.append('}').append(')').append(';');
        return js.toString();
    }
}
