/*
 * Turns a page request into a system broadcast. runCommand overrides parseJson with its own JSON
 * reading, then broadcast sends an Intent whose action and optional "data" extra come from the
 * page. The page is acknowledged only after the broadcast was actually sent.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.WebViewUtils;

import org.json.JSONObject;

/**
 * 接收H5参数，发送广播，用于Web与App间的相互通信<br>
 */
public class MTCommandBroadcastScript extends ScriptHandler {

    public MTCommandBroadcastScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public boolean runCommand() {
        sendResult(new ModelCallback<Model>(Model.class) {
            @Override
            public void onModelParsed(Model model) {
                broadcast(model);
            }

            @Override
            protected void parseJson(String params) {
                // A null parameter string never reaches onModelParsed, so nothing is broadcast and
                // no acknowledgement is sent.
                if (params != null) {
                    Model model = new Model();
                    try {
                        JSONObject json = new JSONObject(params);
                        model.action = json.optString("action");
                        model.data = json.optString("data");
                    } catch (Exception e) {
                    }
                    // Malformed JSON still reaches onModelParsed with whatever fields were read
                    // before the failure; optString gives empty strings for missing keys, which
                    // broadcast rejects through its empty-action check.
                    onModelParsed(model);
                }
            }

        });
        return true;
    }

    protected boolean broadcast(Model model) {
        // Only actions with the fixed prefix are sent: "com.renvozo.refresh" passes, while
        // "android.intent.action.VIEW" is dropped with no reply to the page.
        if (!TextUtils.isEmpty(model.action) && model.action.startsWith("com.renvozo")) {
            try {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(model.action);
                    if (model.data != null) {
                        intent.putExtra("data", model.data);
                    }
                    activity.sendBroadcast(intent);
                    WebViewUtils.logInfo("MTScript", "send broadcast - action:" + model.action + " data:" + model.data);
                    loadUrl(getPostMessageScript());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static class Model implements UnProguard {
        public String data;
        public String action;

    }

}
