/*
 * Reads or writes one key/value pair in the file-backed store, for trusted pages only. The uri
 * host decides the action: exactly "localstorageget" reads, and any other host writes. Both
 * actions run on a new thread and answer the page when they finish.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.WebH5ModuleUtils;
import com.renvozo.webview.utils.WebViewUtils;

import org.json.JSONObject;

public class MTCommandStorageScript extends ScriptHandler {

    public MTCommandStorageScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        super(activity, commonWebView, uri);
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    /**
     * 本地存储变量
     */
    @Override
    public boolean runCommand() {

        // An untrusted page is only logged and gets no reply, yet true is still returned.
        if (!isTrustedUrl()) {
            WebViewUtils.logError("MTScript",
                    "current url is not in WHITE LIST.");
        } else {
            sendResult(new ModelCallback<Model>(Model.class) {
                @Override
                public void onModelParsed(Model model) {
                    handleStorage(model);
                }

                // Missing keys become "" through optString. On malformed JSON both fields stay
                // null and the model is still handled.
                @Override
                protected void parseJson(String json) {
                    if (json != null) {
                        Model model = new Model();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            model.key = jsonObject.optString("key");
                            model.value = jsonObject.optString("value");
                        } catch (Exception ignore) {

                        }
                        onModelParsed(model);
                    }
                }
            });
        }
        return true;
    }

    protected boolean handleStorage(final Model model) {
        final Uri localUri = getUri();
        if (localUri == null) {
            return false;
        }
        String action = localUri.getHost();
        // The comparison is case-sensitive, so any other spelling of the host is treated as a
        // write.
        boolean isget = action != null && "localstorageget".equals(action);

        if (isget) {
            final String key = model.key;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String valueStr = WebH5ModuleUtils.readKeyValue(key);
                    // An absent or empty value is answered with a fixed code-110 object instead of
                    // an empty payload.
                    if (TextUtils.isEmpty(valueStr)) {
                        valueStr = " {'code':110} ";
                    }
                    loadUrl(MTJavaScriptFactory.getDataScript(getHandler(), valueStr));
                }
            }, "CommonWebView-MTCommandStorageScript-get").start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The page is answered only after the save call returns.
                    WebH5ModuleUtils.saveKeyValueToFile(model.key, model.value);
                    loadUrl(getPostMessageScript());
                }
            }, "CommonWebView-MTCommandStorageScript-set").start();
        }
        return true;
    }

    /**
     * 映射到json的模型
     */
    public static class Model implements UnProguard{
        public String key;
        public String value;
    }
}
