/*
 * Runs HTTP requests on behalf of a page. The command host picks the mode: postproxy and
 * mtpostproxy send the parsed data as POST parameters, and any other host sends a GET with the
 * parameters added as a query string. The mt-prefixed hosts also require the current page to pass
 * isTrustedUrl. The request runs on a new thread through the callback. A null or non-JSON reply
 * gets the code-110 script and, if asked for, an error notice; a valid reply is cached under
 * cache_key when one is given and then posted back to the page with the call's handler.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.WebH5ModuleUtils;
import com.renvozo.webview.utils.WebViewUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MTCommandRequestProxyScript extends ScriptHandler {

    /**
     * Holds the final URL including any added query. notifyError reads it later, so it is set
     * before the worker thread starts.
     */
    private String requestUrl;

    public MTCommandRequestProxyScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        super(activity, commonWebView, uri);
    }

    /**
     * Pairs with an empty key or value are dropped. The first kept pair starts with '?' and later
     * ones with '&', and both sides are URI-encoded: for example, {a:"1", b:""} gives "?a=1". The
     * order follows HashMap iteration. Returns null when no pair is kept, which the caller treats
     * as no query.
     */
    private String buildQueryString(HashMap<String, String> params) {
        String queryString = null;
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                if (TextUtils.isEmpty(queryString)) {
                    queryString = "?" + Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue());
                } else {
                    queryString += "&" + Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue());
                }
            }
        }
        return queryString;
    }

    /**
     * Only empty keys are skipped; empty values are kept, unlike in parseHeaders. If the JSON is
     * malformed, the result holds whatever was added before the exception, or null.
     */
    private HashMap<String, String> parseParams(String params) {
        HashMap<String, String> map = null;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.optString(key);
                    if (!TextUtils.isEmpty(key)) {
                        if (map == null) {
                            map = new HashMap<String, String>();
                        }
                        map.put(key, value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Returns true when the command was taken, including an untrusted call that was refused; it
     * returns false only for a missing uri or an empty url.
     */
    private boolean doRequest(Model model) {
        boolean handle = false;

        final Uri uri = getUri();
        if (uri == null) {
            WebViewUtils.logError("CommonWebView[MTCommandRequestProxyScript]",
                    "uri == null , return");
            return handle;
        }

        final String host = uri.getHost();
        // The host comparison ignores case; a null host falls through to a GET with no trusted
        // check.
        final boolean isPost = host != null && ("postproxy".equalsIgnoreCase(host) || "mtpostproxy".equalsIgnoreCase(host));
        boolean needTrustedCheck = host != null && ("mtgetproxy".equalsIgnoreCase(host) || "mtpostproxy".equalsIgnoreCase(host));

        // An untrusted page on an mt host gets no reply at all, only a log entry.
        if (needTrustedCheck && !isTrustedUrl()) {
            WebViewUtils.logError("CommonWebView[MTCommandRequestProxyScript]",
                    "current url is not in WHITE LIST.");
            handle = true;
        } else {
            requestUrl = model.url;
            if (TextUtils.isEmpty(requestUrl)) {
                WebViewUtils.logError("CommonWebView[MTCommandRequestProxyScript]",
                        "mRequestURL isEmpty , return");
                return handle;
            }
            final String cacheKey = model.cache_key;
            final boolean showLoading = model.show_loading;
            final boolean showError = model.show_error;
            final ScriptListener listener = new ScriptListener();
            listener.needTrustedCheck = needTrustedCheck;
            listener.url = model.url;

            // The progress indicator is shown here on the calling thread; the worker hides it
            // through hideLoading.
            if (showLoading && jsCallback != null) {
                jsCallback.showProgress(getActivity(), true);
            }

            final HashMap<String, String> params;
            if (isPost) {
                params = parseParams(model.data);
                listener.params = params;
            } else {
                HashMap<String, String> queryParams = parseParams(model.data);
                // GET parameters still go to the listener, but params stays null, so executeScript
                // receives them only through the URL.
                String queryString = buildQueryString(queryParams);
                listener.params = queryParams;
                if (!TextUtils.isEmpty(queryString)) {
                    requestUrl += queryString;
                }
                params = null;
            }
            // A zero or negative timeout leaves the listener's default in place.
            if (model.timeoutInterval > 0) {
                listener.timeout = model.timeoutInterval;
            }
            final HashMap<String, String> headers = parseHeaders(model.headers);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WebViewUtils.logInfo("CommonWebView[MTCommandRequestProxyScript]", "start request");
                    String dataStr = null;
                    // With no network, dataStr stays null and the failure branch below answers the
                    // page.
                    if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                        if (isPost) {
                            if (jsCallback != null) {
                                dataStr = jsCallback.executeScriptWithExtras(getActivity(), requestUrl, params, headers,listener);
                            }
                        } else {
                            if (jsCallback != null) {
                                dataStr = jsCallback.executeScript(getActivity(), requestUrl, headers, listener);
                            }
                        }
                    } else {
                        WebViewUtils.logWarn("CommonWebView[MTCommandRequestProxyScript]", "NetUtils.canNetworking == false");
                    }

                    if (dataStr == null || !WebH5ModuleUtils.isValidJson(dataStr)) {
                        WebViewUtils.logError("CommonWebView[MTCommandRequestProxyScript]", "request data is not valid");
                        loadUrl(MTJavaScriptFactory.getCodeScript(getHandler(), 110));
                        if (showLoading) {
                            hideLoading();
                        }
                        if (showError) {
                            notifyError();
                        }
                    } else {
                        WebViewUtils.logInfo("CommonWebView[MTCommandRequestProxyScript]", "request data is valid");
                        // Only valid, non-empty replies are cached, and the cache is written
                        // before the page is answered.
                        if (!TextUtils.isEmpty(cacheKey) && !TextUtils.isEmpty(dataStr)) {
                            WebH5ModuleUtils.saveKeyValueToFile(cacheKey, dataStr);
                        }
                        loadUrl(buildJsCallback(dataStr));
                        if (showLoading) {
                            hideLoading();
                        }
                    }
                }
            }, "CommonWebView-MTCommandRequestProxyScript").start();
            handle = true;
        }
        return handle;
    }

    /**
     * Returns null for empty input or the literal "{}". Entries with an empty key or value are
     * skipped, so an object whose entries are all empty also yields null.
     */
    private HashMap<String, String> parseHeaders(String params) {
        HashMap<String, String> map = null;
        if (TextUtils.isEmpty(params) || "{}".equals(params)) {
            return map;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.optString(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    if (map == null) {
                        map = new HashMap<String, String>();
                    }
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (jsCallback != null) {
                    jsCallback.showProgress(getActivity(), false);
                }
            }
        });
    }

    private void notifyError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (jsCallback != null) {
                    jsCallback.injectJavaScript(getActivity(), getWebView(), requestUrl);
                }
            }
        });
    }

    /**
     * data is inserted as a raw JS expression; its only caller passes a reply that has already
     * passed isValidJson. An empty string becomes " '' " so that the object literal stays valid.
     */
    private String buildJsCallback(String data) {
        if (TextUtils.isEmpty(data)) {
            data = " '' ";
        }
        return "javascript:MTJs.postMessage({handler: " + getHandler() + ", data: " + data + "});";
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
                WebViewUtils.logInfo("CommonWebView[MTCommandRequestProxyScript]", "onReceiveValue:" + model);
                doRequest(model);
            }

            // Replaces the default parsing with opt getters, so missing keys become "", false or 0
            // instead of failing. On malformed JSON no field is set and the model is still passed
            // on; doRequest then stops on its null url.
            @Override
            protected void parseJson(String json) {
                if (json != null) {
                    Model model = new Model();
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        model.data = jsonObject.optString("data");
                        model.url = jsonObject.optString("url");
                        model.cache_key = jsonObject.optString("cache_key");
                        model.show_loading = jsonObject.optBoolean("show_loading");
                        model.show_error = jsonObject.optBoolean("show_error");
                        model.headers = jsonObject.optString("headers");
                        model.timeoutInterval = jsonObject.optInt("timeoutInterval");
                    } catch (Exception ignore) {

                    }

                    onModelParsed(model);
                }
            }
        });
        return true;
    }

    public static class Model implements UnProguard {
        public String data;
        public String url;
        public String cache_key;
        public boolean show_loading;
        public boolean show_error;
        public String headers;
        public int timeoutInterval;

        @Override
        public String toString() {
            return "Model{" +
                    "data='" + data + '\'' +
                    ", url='" + url + '\'' +
                    ", cache_key='" + cache_key + '\'' +
                    ", show_loading=" + show_loading +
                    ", show_error=" + show_error +
                    ", headers='" + headers + '\'' +
                    ", timeoutInterval=" + timeoutInterval +
                    '}';
        }
    }
}
