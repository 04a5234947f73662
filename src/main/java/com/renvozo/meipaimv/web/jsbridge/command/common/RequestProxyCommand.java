/*
 * Sends an HTTP request described by the page through the app's network stack and posts the
 * outcome back to the page as a script. execute parses Model, sets showError and showLoading, and
 * fills in a default host for the current API environment. It then builds parameters and headers
 * and sends a RawParamsRequest. The request's callbacks reply to the page, may cache the body, and
 * hide the loading indicator. showError and showLoading are written on each call and read later by
 * those callbacks through showToast, startLoading and hideLoading.
 */
package com.renvozo.meipaimv.web.jsbridge.command.common;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.RawParamsRequest;
import com.renvozo.meipaimv.api.RequestParams;
import com.renvozo.meipaimv.api.params.CommonParamsManager;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.web.jsbridge.JsBridgeListener;
import com.renvozo.meipaimv.web.jsbridge.command.BaseJsBridgeCommand;
import com.renvozo.meipaimv.web.security.policy.BasicUrlChecker;
import com.renvozo.meipaimv.web.security.policy.SafeUrlChecker;
import com.renvozo.meipaimv.web.security.policy.UrlChecker;
import com.renvozo.meipaimv.web.util.UrlUtils;
import com.renvozo.meipaimv.web.util.WebCacheStore;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.WebViewUtils;

import java.util.HashMap;

/**
 * <strong>网络请求协议处理器</strong>
 * <ul>
 * <li>支持缓存网络请求内容</li>
 * <li>控制Toast显示和Loading显示</li>
 * </ul>
 */
public class RequestProxyCommand extends BaseJsBridgeCommand {

    /**
     * 解析MTScript协议所需要的参数
     */
    public static class Model implements UnProguard {
        /**
         * Every field arrives from the page as a string. show_error and show_loading are parsed as
         * booleans, and cache_key names the WebCacheStore entry for a successful body.
         */
        public String type;
        public String url;
        public String hostname;
        public HashMap<String, String> data;
        public String show_error;
        public String show_loading;
        public String loading_text;
        public String cache_key;
    }

    /**
     * Set once at construction and passed unchanged as the last argument of every request.
     */
    final boolean forceRefresh;
    boolean showLoading;
    boolean showError;
    private JsBridgeListener callback;

    public RequestProxyCommand(@NonNull final Activity activity, @NonNull final CommonWebView webView,
            @NonNull final Uri scriptUri, @NonNull final JsBridgeListener callback, final boolean forceRefresh) {
        super(activity, webView, scriptUri);
        this.forceRefresh = forceRefresh;
        this.callback = callback;
    }

    final void showToast(final String errorType) {
        if (showError && !UrlUtils.isEmptyOrNull(errorType)) {
            callback.onShotToast(errorType);
        }
    }

    /**
     * startLoading and hideLoading share the showLoading gate, so a page that did not ask for
     * loading never shows or hides the indicator.
     */
    final void hideLoading() {
        if (showLoading) {
            callback.onSetLoadingProgress(false, null);
        }
    }

    final void startLoading(final String loadingText) {
        if (showLoading) {
            callback.onSetLoadingProgress(true, loadingText);
        }
    }

    final String buildSuccessResponse(final String data) {
        // An empty or null body becomes the literal '' so the page receives an empty string
        // instead of null. For example, a blank response yields data=''.
        final String responseData = UrlUtils.isEmptyOrNull(data) ? "''" : data;
        final HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("data", responseData);
        return buildResponse(urlParams);
    }

    /**
     * The error code is fixed at 110; only the error text varies with the exception's type.
     */
    final String buildErrorResponse(final String errorType) {
        final String responseErrorType = UrlUtils.isEmptyOrNull(errorType) ? "''" : errorType;
        final HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("data", "{error_code:110, error:'" + responseErrorType + "'}");
        return buildResponse(urlParams);
    }

    @Override
    public void onCallback(@NonNull final Object object) {
    }

    public RequestParams buildRequestParams(final HashMap<String, String> srcMap) {
        // 直接存入参数中
        final RequestParams requestParams = new RequestParams();
        try {
            // A null map makes keySet throw, and the catch turns that into an empty parameter set.
            // A failure part way through keeps the entries already copied.
            for (String key : srcMap.keySet()) {
                requestParams.put(key, srcMap.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestParams;
    }

    @Override
    public void execute() {
        sendResult(new ModelCallback<Model>(Model.class) {
            @Override
            protected void onModelParsed(final Model model) {
                final String url = model.url;
                final HashMap<String, String> srcMap = model.data;
                final String show_error = model.show_error;
                final String show_loading = model.show_loading;
                final String loading_text = model.loading_text;
                String hostname = model.hostname;
                final String cache_key = model.cache_key;
                // 设置是否显示错误和显示Loading
                showError = UrlUtils.isEmptyOrNull(show_error) ? false : Boolean.valueOf(show_error);
                showLoading = UrlUtils.isEmptyOrNull(show_loading) ? false : Boolean.valueOf(show_loading);
                // 未指定域名时按当前环境使用默认域名
                if (UrlUtils.isEmptyOrNull(hostname)) {
                    // The default branch covers every environment other than PRE and BETA. Only
                    // those two use their own plain-HTTP hosts.
                    switch (ApplicationConfigure.getApiEnviron()) {
                        default:
                            hostname = "https://www.webapp.example";
                            break;
                        case PRE:
                            hostname = "http://prewww.webapp.example";
                            break;
                        case BETA:
                            hostname = "http://betawww.webapp.example";
                            break;
                    }
                }

                // 拼接网址
                final String requestUrl = hostname + url;
                // 构建参数
                final RequestParams requestParams = buildRequestParams(srcMap);
                // 显示加载框
                startLoading(loading_text);
                // 构建请求头
                final HashMap<String, String> headEx = new HashMap<>();
                // Referer is the bare host, either supplied or default, not the full request URL.
                headEx.put("Referer", hostname);
                headEx.put("User-Agent",
                        WebViewUtils.buildUserAgent(MeiPaiApplication.getAppContext(), CommonParamsManager.getLanguage()));
                // 开始执行网络请求
                // 仅向受信任域名携带用户授权信息
                final boolean isAcceptedHost = new SafeUrlChecker().accepts(requestUrl);
                // The success callback below also captures isAcceptedHost, so a host that
                // SafeUrlChecker rejects gets no token and its body is never cached.
                new RawParamsRequest(isAcceptedHost ? AccessTokenKeeper.getOauthBean() : null)
                        .request(requestUrl, headEx, requestParams, new
                        ApiRequest<String>() {
                    @Override
                    public void onSuccess(final int responseCode, final String objResult) {
                        // 写入缓存
                        if (!UrlUtils.isEmptyOrNull(cache_key) && !UrlUtils.isEmptyOrNull(objResult)
                                && isAcceptedHost) {
                            WebCacheStore.writeCache(cache_key, objResult);
                        }
                        // The reply goes to the page before the indicator is hidden. Each callback
                        // path ends in hideLoading, so a started indicator is closed whatever the
                        // outcome.
                        loadResponse(buildSuccessResponse(objResult));
                        hideLoading();
                    }

                    @Override
                    public void onError(final APIException apiException) {
                        // A null exception yields a null type. That becomes '' in the reply and
                        // suppresses the toast.
                        String errorType = apiException != null ? apiException.getErrorType() : null;
                        loadResponse(buildErrorResponse(errorType));
                        showToast(errorType);
                        hideLoading();
                    }

                    @Override
                    public void onServerError(final ErrorBean errorBean) {
                        // Server errors reach the page as an ordinary success reply carrying the
                        // raw response, with no toast and no cache write.
                        loadResponse(buildSuccessResponse(errorBean.getResponse()));
                        hideLoading();
                    }
                }, forceRefresh);
            }
        });
    }

    @NonNull
    @Override
    public UrlChecker createChecker() {
        // BasicUrlChecker decides which pages may call this command, while SafeUrlChecker in
        // execute only decides token and cache handling.
        return new BasicUrlChecker();
    }
}
