/*
 * Runs a JavaScript expression in a CommonWebView and delivers its string result to a callback
 * through a prompt round trip. execute assigns an increasing numeric key, stores the callback
 * under that key, and loads a javascript: URL that calls prompt with the message
 * MTJs:commonJsExecute#key and the expression as the default value. The message and value of that
 * prompt are then given to handleResult, which splits off the key, removes the matching callback
 * and posts onResult through ThreadUtils. clear drops all pending callbacks and resets the
 * counter, so results that arrive afterwards find no callback and are only logged.
 */
package com.renvozo.webview.core;

import android.text.TextUtils;

import com.renvozo.webview.utils.ThreadUtils;
import com.renvozo.webview.utils.WebViewUtils;

import java.util.HashMap;
import java.util.Map;

public class JavascriptExecutor {
    private Map<String, ResultCallback> callbacks = new HashMap<>();
    /**
     * Starts at 0 and is incremented before use, so the first key is "1"; clear resets it, so keys
     * can repeat after a clear.
     */
    private long keyCounter;

    public static boolean isJsExecuteUrl(String uri) {
        return !TextUtils.isEmpty(uri) && uri.startsWith("MTJs:commonJsExecute");
    }

    public void clear() {
        WebViewUtils.logInfo("CommonWebView[JavascriptExecutor]", "clear");
        //清理
        callbacks.clear();
        //计数器复位
        keyCounter = 0;
    }

    public void execute(CommonWebView mtWebView, String content, ResultCallback callback) {
        //计数器
        keyCounter++;
        String callbackKey = String.valueOf(keyCounter);
        callbacks.put(callbackKey, callback);
        WebViewUtils.logInfo("CommonWebView[JavascriptExecutor]", "put key:" + callbackKey + " [" + hashCode() + "]");
        //拼接JS
        String uri = "javascript:prompt('MTJs:commonJsExecute#" + callbackKey + "'," + content + ")";
        //执行JS
        mtWebView.loadUrl(uri);
    }

    public boolean handleResult(String uri, final String value) {
        if (!TextUtils.isEmpty(uri) && uri.startsWith("MTJs:commonJsExecute")) {
            String[] path = uri.split("#");
            // Needs exactly one '#': "MTJs:commonJsExecute#3" yields key "3", while a message with
            // no key or a second '#' is not claimed and returns false.
            if (path.length == 2) {
                String callbackKey = path[1];
                final String result = WebViewUtils.decodeUnicodeEscapes(value);
                WebViewUtils.logDebug("CommonWebView[JavascriptExecutor]", "[" + callbackKey + "]onReceiveValue:" + result);
                WebViewUtils.logInfo("CommonWebView[JavascriptExecutor]", "remove key:" + callbackKey + " [" + hashCode() + "]");
                // remove makes each key single-use; a repeated or unknown key finds null and is
                // logged, but the message is still claimed with true.
                final ResultCallback callback = callbacks.remove(callbackKey);
                //必须切换UI线程
                if (callback != null) {
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                } else {
                    WebViewUtils.logError("CommonWebView[JavascriptExecutor]", "callback is null");
                }
                return true;
            }
        }
        return false;
    }


}
