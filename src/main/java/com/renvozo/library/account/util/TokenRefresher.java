/*
 * Refreshes the stored login token for a client id against the account server.
 * refreshTokenIfNeeded refreshes only when AccountTokenStore.needsRefresh says so, and otherwise
 * hands the current token to WebAuthManager. refreshTokenForClient always refreshes and reports
 * through a TokenCallback. Both check the client id and the stored token before calling
 * doRefreshToken. doRefreshToken sends the refresh token with the default signed parameters and
 * parses the asynchronous reply. A successful reply is saved through
 * AccountTokenStore.refreshAccessToken, and two server rejection codes clear the stored tokens.
 */
package com.renvozo.library.account.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpManager;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkRefreshTokenBean;
import com.renvozo.library.account.webauth.WebAuthManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TokenRefresher {
    /**
     * Result codes for TokenCallback. The first six are produced locally; the last two match codes
     * the server returns in meta, which are otherwise forwarded as they come.
     */
    private static final int TOKEN_REFRESH_SUCCESS = 10001;
    private static final int TOKEN_REFRESH_ERROR_CLIENT_NULL = 10002;
    private static final int TOKEN_REFRESH_ERROR_NULL_TOKEN = 10003;
    private static final int TOKEN_REFRESH_ERROR_NULL = 10004;
    private static final int TOKEN_REFRESH_ERROR_NET_WORK = 10005;
    private static final int TOKEN_REFRESH_ERROR_PARSE_AUTO = 10006;
    private static final int TOKEN_REFRESH_FAIL_CODE_REMOVE_BUSINESS_FAIL = 10109;
    private static final int TOKEN_REFRESH_EXPIRE = 10111;

    /**
     * Receives the outcome of a refresh attempt: TOKEN_REFRESH_SUCCESS, a local error code, or the
     * server's meta code with its message.
     */
    public interface TokenCallback {
        void onResult(int errorCode, String msg);
    }


    /**
     * Shared worker for both entry points. The bean must carry a refresh token, otherwise the
     * callback gets TOKEN_REFRESH_ERROR_NULL and no request is sent. The request is asynchronous,
     * so this method returns before any result is known.
     */
    private static void doRefreshToken(@NonNull final AccountSdkLoginConnectBean bean, final String clientId, final TokenCallback callback) {
        if (TextUtils.isEmpty(bean.getRefresh_token())) {
            AccountSdkLog.debug("refresh_token is null");
            if (callback != null) {
                callback.onResult(TOKEN_REFRESH_ERROR_NULL, "refresh_token is null");
            }
            return;
        }

        // The refresh path is appended to the web base URL configured in AccountSdk.
        String url = AccountSdk.getWebBaseUrl() + AccountRequestUtils.refreshTokenPath;
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl(url);
        // The current access token is sent both as a header and, through applyParams, with the
        // signed parameters alongside the refresh token.
        httpRequest.addHeader("Access-Token", bean.getAccess_token());

        HashMap<String, String> params = AccountRequestUtils.getDefaultParams();
        params.put("refresh_token", bean.getRefresh_token());
        AccountRequestUtils.applyParams(httpRequest, false, bean.getAccess_token(), params);
        HttpManager.getInstance().executeAsyncDefault(httpRequest, new TextHttpCallback() {

            @Override
            public void onResponse(int statusCode, Map<String, List<String>> headers, String serverData) {
                AccountSdkLog.debug(serverData);
                try {
                    // A null parse result is reported as TOKEN_REFRESH_ERROR_PARSE_AUTO by the
                    // else branch, and any exception in this block gets the same code from the
                    // catch.
                    AccountSdkRefreshTokenBean tokenBean = JsonUtils.fromJson(serverData, AccountSdkRefreshTokenBean.class);

                    if (tokenBean != null) {
                        AccountSdkRefreshTokenBean.ResponseBean responseBean = tokenBean.getResponse();
                        AccountSdkRefreshTokenBean.MetaBean metaBeanTemp = tokenBean.getMeta();
                        // The reply counts as an error when the response part is missing or meta
                        // carries a non-empty error string. If the response is missing and meta is
                        // null too, getCode throws and the catch reports
                        // TOKEN_REFRESH_ERROR_PARSE_AUTO instead.
                        if (responseBean == null || (metaBeanTemp != null && !TextUtils.isEmpty(metaBeanTemp.getError()))) {
                            int errorCode = metaBeanTemp.getCode();
                            // 10109 and 10111 mean the server rejected the token for good, so the
                            // stored tokens for the requested client id are removed before the
                            // error is reported.
                            switch (errorCode) {//需要清空本地token，直接退出
                                case TOKEN_REFRESH_FAIL_CODE_REMOVE_BUSINESS_FAIL:
                                case TOKEN_REFRESH_EXPIRE:

                                    AccountTokenStore.removeAccessToken(clientId);
                                    break;
                            }
                            if (callback != null) {
                                // The server's own code and message are forwarded, not one of the
                                // local constants.
                                callback.onResult(metaBeanTemp.getCode(), metaBeanTemp.getMsg());
                            }
                            return;
                        }

                        // Only the token and expiry fields are copied into a fresh bean; other
                        // login fields are not carried into refreshAccessToken.
                        AccountSdkLoginConnectBean loginConnectBean = new AccountSdkLoginConnectBean();
                        loginConnectBean.setAccess_token(responseBean.getAccess_token());
                        loginConnectBean.setExpires_at(responseBean.getExpires_at());
                        loginConnectBean.setRefresh_token(responseBean.getRefresh_token());
                        loginConnectBean.setRefresh_expires_at(responseBean.getRefresh_expires_at());
                        loginConnectBean.setRefresh_time(responseBean.getRefresh_time());

                        // Saves under the clientId the refresh was requested for.
                        AccountTokenStore.refreshAccessToken(loginConnectBean, clientId);
                        if (callback != null) {
                            callback.onResult(TOKEN_REFRESH_SUCCESS, "get token success");
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(TOKEN_REFRESH_ERROR_PARSE_AUTO, "tokenBean is null");
                        }
                    }
                } catch (Exception e) {
                    AccountSdkLog.error(e.toString());
                    if (callback != null) {
                        callback.onResult(TOKEN_REFRESH_ERROR_PARSE_AUTO, e.toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest request, Exception e) {
                // Transport failures are only logged at debug level and reported as
                // TOKEN_REFRESH_ERROR_NET_WORK; stored tokens stay as they were.
                AccountSdkLog.debug(e.toString());
                if (callback != null) {
                    callback.onResult(TOKEN_REFRESH_ERROR_NET_WORK, e.toString());
                }
            }
        });
    }

    /**
     * 仅当存在有效 token 时处理：需要刷新则刷新，否则把当前 token 同步给网页授权
     *
     * @param clientId
     */
    public static void refreshTokenIfNeeded(String clientId) {
        // An empty client id or a missing token ends the call with just a log line, since this
        // path has no callback to report to.
        if (TextUtils.isEmpty(clientId)) {
            AccountSdkLog.debug("clientId is null, refresh token fail");
            return;
        }

        // Reads through getCachedAccessToken, whereas refreshTokenForClient uses readAccessToken.
        AccountSdkLoginConnectBean bean = AccountTokenStore.getCachedAccessToken(clientId);
        if (!AccountTokenStore.hasAccessToken(bean)) {
            AccountSdkLog.debug("token is invalid");
            return;
        }
        if (AccountTokenStore.needsRefresh(bean)) {
            AccountSdkLog.debug("need refresh");
            // With a null callback the outcome is stored or logged but not reported to any caller.
            doRefreshToken(bean, clientId, null);
        } else {
            // When no refresh is due, the current token and its expiry are pushed to
            // WebAuthManager; after a refresh this sync does not happen here.
            WebAuthManager.getInstance().syncAccessToken(bean.getAccess_token(), bean.getExpires_at());
        }
    }

    /**
     * Forces a refresh for clientId and reports through callback, which may be null. An empty
     * clientId gives TOKEN_REFRESH_ERROR_CLIENT_NULL and a missing token gives
     * TOKEN_REFRESH_ERROR_NULL_TOKEN, both without a request.
     */
    public static void refreshTokenForClient(String clientId, TokenCallback callback) {
        if (TextUtils.isEmpty(clientId)) {
            AccountSdkLog.debug("clientId is null, refresh token fail");
            if (callback != null) {
                callback.onResult(TOKEN_REFRESH_ERROR_CLIENT_NULL, "clientId is null");
            }
            return;
        }
        // Reads the token through readAccessToken and then always refreshes, without the
        // needsRefresh check.
        AccountSdkLoginConnectBean bean = AccountTokenStore.readAccessToken(clientId);
        if (!AccountTokenStore.hasAccessToken(bean)) {
            AccountSdkLog.debug("access_token is null");
            if (callback != null) {
                callback.onResult(TOKEN_REFRESH_ERROR_NULL_TOKEN, "access_token is null");
            }
            return;
        }

        doRefreshToken(bean, clientId, callback);

    }
}
