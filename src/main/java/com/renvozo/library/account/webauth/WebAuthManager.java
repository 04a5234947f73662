/*
 * Writes an account token into WebView cookies for the hosts and domains named by a server-side
 * auth list. syncAccessToken drives the flow. If the shared auth list is still empty, it first
 * requests and stores that list, then exchanges the access token for a fuzzy token and writes the
 * fuzzy token as cookies with the given expiry. The singleton constructor prepares the cookie
 * managers and switches the whole class off through enabled if that setup throws. Request URLs
 * depend on AccountSdk.getEnvironment(), and a signature-check failure on the list request is
 * reported to a statistics endpoint.
 */
package com.renvozo.library.account.webauth;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.library.account.util.TextHttpCallback;
import com.renvozo.library.account.bean.AccountAuthBean;
import com.renvozo.library.account.bean.AccountSdkFuzzyTokenBean;
import com.renvozo.library.account.util.AccountRequestUtils;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.JsonUtils;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.core.CommonCookieManager;
import com.renvozo.webview.core.CommonCookieSyncManager;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WebAuthManager {
    /**
     * Public and non-final, so other code can replace these bases; getBaseUrl reads them again on
     * every request.
     */
    public static String preUrl = "http://preaccount.example";
    public static String betaUrl = "https://betaaccount.example";
    public static String onlineUrl = "https://account.example";
    /**
     * volatile so the double-checked locking in getInstance sees a fully constructed instance.
     */
    private static volatile WebAuthManager instance;
    /**
     * Static and never set back to true, so one failed constructor disables syncing, clearing and
     * writing for the rest of the process.
     */
    private static boolean enabled = true;
    /**
     * A static list shared by every caller. saveAuthList fills it only while it is empty, and
     * nothing here clears it, so the first non-empty list loaded is kept for the process.
     */
    private static List<AccountAuthBean.AuthBean> authList = new ArrayList<>();

    private interface AuthListCallback {
        void onAuthListLoaded(@NonNull List<AccountAuthBean.AuthBean> authList);
    }

    /**
     * createInstance runs before cookies are accepted. An exception in either step only disables
     * the manager; getInstance still returns an instance.
     */
    private WebAuthManager() {
        try {
            CommonCookieSyncManager.createInstance(BaseApplication.getApplication());
            CommonCookieManager.getInstance().setAcceptCookie(true);
        } catch (Exception e) {
            enabled = false;
            e.printStackTrace();
        }
    }

    public static WebAuthManager getInstance() {
        if (instance == null) {
            synchronized (WebAuthManager.class) {
                if (instance == null) {
                    instance = new WebAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the default params as form fields to the auth-list path and passes the merged cookie
     * entries to callback. The signature message is built from the same URL and params before
     * sending, so a later failure report describes exactly this request.
     */
    private void requestAuthList(final AuthListCallback callback) {
        HttpRequest request = new HttpRequest();
        request.setUrl(getBaseUrl()+AccountRequestUtils.authListPath);

        HashMap<String, String> commonParams = AccountRequestUtils.getDefaultParams();
        final AccountSdkSigMessage accountSdkSigMessage = AccountRequestUtils.buildSigMessage(request.getUrl(), "", commonParams);

        for (String key : commonParams.keySet()) {
            request.addFormParam(key, commonParams.get(key));
        }

        HttpManager.getInstance().executeAsyncDefault(request, new TextHttpCallback() {
            @Override
            public void onResponse(int httpCode, Map<String, List<String>> headers, String responseString) {
                // Non-200 responses and JSON errors end here without a callback, so
                // syncAccessToken skips the token fetch in those cases.
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    AccountSdkLog.debug("read auth list from online:" + responseString);
                    AccountAuthBean accountAuthBean = null;
                    try {
                        accountAuthBean = JsonUtils.fromJson(responseString, AccountAuthBean.class);
                    } catch (JsonSyntaxException e) {
                        AccountSdkLog.debug("read auth list fail from online: json error");
                        e.printStackTrace();
                    }
                    if (accountAuthBean != null) {
                        AccountAuthBean.MetaBean meta = accountAuthBean.getMeta();
                        // A missing meta counts as success. Any non-zero code stops the flow, and
                        // code 10104 also sends the failure report.
                        if (meta != null && meta.getCode() != 0) {
                            // 10104：签名校验失败
                            if (meta.getCode() == 10104) {
                                try {
                                    reportSigFailure(accountSdkSigMessage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            AccountAuthBean.ResponseBean responseBean = accountAuthBean.getResponse();
                            if (responseBean != null) {
                                // Each data entry can carry several cookie entries, and these are
                                // flattened into one list; two entries with 2 and 3 cookies give
                                // 5. The callback still fires with an empty list when no entry has
                                // cookies, and is skipped only when data is null.
                                List<AccountAuthBean.AuthBean> authList = new ArrayList<>();
                                List<AccountAuthBean.Cookies> authBeanData = responseBean.getData();
                                if (authBeanData != null) {
                                    for (AccountAuthBean.Cookies cookie : authBeanData) {
                                        if (cookie != null && cookie.getCookies() != null) {
                                            authList.addAll(cookie.getCookies());
                                        }
                                    }
                                    if (callback != null) {
                                        callback.onAuthListLoaded(authList);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest request, Exception exception) {
                AccountSdkLog.debug(exception.toString());
            }
        });
    }

    /**
     * synchronized so two concurrent loads cannot both append. Only a call made while the list is
     * empty adds its items, and an empty incoming list leaves it empty so a later call can fill
     * it.
     */
    private synchronized void saveAuthList(List<AccountAuthBean.AuthBean> authList) {
        if (WebAuthManager.authList.isEmpty()) {
            WebAuthManager.authList.addAll(authList);
        }
    }

    /**
     * 上报签名失败的记录
     */
    private static void reportSigFailure(AccountSdkSigMessage accountSdkSigMessage) {
        if (accountSdkSigMessage == null) {
            return;
        }

        HttpRequest httpRequest = new HttpRequest();
        // Environment 0 uses the production statistics host; every other value uses the pre host.
        if (AccountSdk.getEnvironment() == 0) {
            httpRequest.setUrl("https://api.account.example/statistics/sig_verify_failed.json");
        } else {
            httpRequest.setUrl("http://preapi.account.example/statistics/sig_verify_failed.json");
        }

        // Only non-empty parts of the signature message are sent as form fields.
        if (!TextUtils.isEmpty(accountSdkSigMessage.getPath())) {
            httpRequest.addFormParam("path", accountSdkSigMessage.getPath());
        }
        if (!TextUtils.isEmpty(accountSdkSigMessage.getParam_str())) {
            httpRequest.addFormParam("param_str", accountSdkSigMessage.getParam_str());
        }
        if (!TextUtils.isEmpty(accountSdkSigMessage.getSig())) {
            httpRequest.addFormParam("sig", accountSdkSigMessage.getSig());
        }
        if (!TextUtils.isEmpty(accountSdkSigMessage.getSigTime())) {
            httpRequest.addFormParam("sigTime", accountSdkSigMessage.getSigTime());
        }

        // The null callback means nothing here observes whether the report succeeded.
        HttpManager.getInstance().executeAsyncDefault(httpRequest, null);
    }

    /**
     * Environment 2 selects beta and 1 selects pre. Any other value, including 0, falls back to
     * online.
     */
    private String getBaseUrl() {
        String baseUrl = onlineUrl;
        if (AccountSdk.getEnvironment() == 2) {
            baseUrl = betaUrl;
        } else if (AccountSdk.getEnvironment() == 1) {
            baseUrl = preUrl;
        }
        return baseUrl;
    }

    /**
     * Exchanges accessToken for a fuzzy token and writes the fuzzy token, not the original, into
     * cookies with the caller's expireTime. The access token is sent through applyParams and also
     * as the Access-Token header.
     */
    private void fetchFuzzyToken(final String accessToken, final long expireTime) {
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        HttpRequest request = new HttpRequest();
        request.setUrl(getBaseUrl()+AccountRequestUtils.apiAccessTokenPath);

        HashMap<String, String> commonParams = AccountRequestUtils.getDefaultParams();
        AccountRequestUtils.applyParams(request, false, accessToken, commonParams);

        request.addHeader("Access-Token", accessToken);

        HttpManager.getInstance().executeAsyncDefault(request, new TextHttpCallback() {
            @Override
            public void onResponse(int httpCode, Map<String, List<String>> headers, String bean) {
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    AccountSdkLog.debug("read fuzzy token from online");
                    AccountSdkFuzzyTokenBean accountSdkFuzzyTokenBean = null;
                    try {
                        accountSdkFuzzyTokenBean = JsonUtils.fromJson(bean, AccountSdkFuzzyTokenBean.class);
                    } catch (JsonSyntaxException e) {
                        AccountSdkLog.debug("read fuzzy token  fail from online: json error");
                        e.printStackTrace();
                    }
                    if (accountSdkFuzzyTokenBean == null) {
                        return;
                    }
                    AccountSdkFuzzyTokenBean.MetaBean metaBean = accountSdkFuzzyTokenBean.getMeta();
                    // As with the auth list, a missing meta counts as success. An empty fuzzy
                    // token writes nothing.
                    if (metaBean == null || metaBean.getCode() == 0) {
                        AccountSdkFuzzyTokenBean.ResponseBean responseBean =
                                accountSdkFuzzyTokenBean.getResponse();
                        if (responseBean != null) {
                            String fuzzyToken = responseBean.getAccess_token();
                            if (!TextUtils.isEmpty(fuzzyToken)) {
                                // Qualified with WebAuthManager.this because the code sits inside
                                // the anonymous callback.
                                WebAuthManager.this.writeCookies(fuzzyToken, expireTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest request, Exception exception) {
                AccountSdkLog.debug(exception.toString());
            }
        });
    }

    /**
     * Does nothing when the manager is disabled or the token is empty. With no auth list yet, the
     * token fetch waits for the list request and is skipped if that request fails, because
     * writeCookies would have no hosts to write to anyway.
     */
    public void syncAccessToken(final String accessToken, final long expireTime) {
        if (!enabled || TextUtils.isEmpty(accessToken)) {
            return;
        }

        if (authList.isEmpty()) {
            requestAuthList(new AuthListCallback() {
                @Override
                public void onAuthListLoaded(@NonNull List<AccountAuthBean.AuthBean> authList) {
                    saveAuthList(authList);
                    fetchFuzzyToken(accessToken, expireTime);
                }
            });
        } else {
            fetchFuzzyToken(accessToken, expireTime);
        }
    }

    /**
     * Removes every cookie held by the WebView cookie manager, not only the ones writeCookies
     * wrote.
     */
    public void clearWebCookies() {
        if (!enabled) {
            return;
        }

        CommonCookieManager cookieManager = CommonCookieManager.getInstance();
        if (cookieManager.hasCookies()) {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * 将Token写入webview cookie中
     */
    public void writeCookies(String accessToken, long expireTime) {
        if (!enabled) {
            return;
        }

        AccountSdkLog.debug("write to cookie");
        if (accessToken == null) {
            accessToken = "";
        }

        if (authList.isEmpty()) {
            AccountSdkLog.debug("error: web auth list is empty");
            return;
        }

        CommonCookieManager cookieManager = CommonCookieManager.getInstance();
        // expireTime is in seconds and is multiplied as a long, so 1500 becomes 1,500,000 ms with
        // no int overflow.
        Date expires = new Date(expireTime * 1000);
        // The US locale and GMT zone keep the expires attribute in the fixed English form cookies
        // use, whatever the device's locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String expiresStr = format.format(expires);

        AccountSdkLog.debug("write to cookie token expire time " + expiresStr);
        for (AccountAuthBean.AuthBean cookieData : authList) {
            if (null != cookieData) {
                if (!TextUtils.isEmpty(cookieData.getHost())) {
                    // Host cookies carry no domain attribute, so they apply only to that exact
                    // host.
                    cookieManager.setCookie(cookieData.getHost(), "__mt_access_token__=" + accessToken + "; expires=" + expiresStr);
                    if (!TextUtils.isEmpty(cookieData.getClient_id())) {
                        cookieManager.setCookie(cookieData.getHost(), "__mt_client_id__=" + cookieData.getClient_id() + "; expires=" + expiresStr);
                    }
                    cookieManager.setCookie(cookieData.getHost(), "__mt_account_client_id__=" + AccountSdk.loadClientId() + "; expires=" + expiresStr);
                }
                if (!TextUtils.isEmpty(cookieData.getDomain())) {
                    // The domain attribute always ends up with one leading dot: a domain given
                    // with or without the dot yields "; domain=." followed by the bare domain.
                    if (cookieData.getDomain().startsWith(".")) {
                        cookieManager.setCookie(cookieData.getDomain(), "__mt_access_token__=" + accessToken + "; domain=" + cookieData.getDomain() + "; expires=" + expiresStr);
                        if (!TextUtils.isEmpty(cookieData.getClient_id())) {
                            cookieManager.setCookie(cookieData.getDomain(), "__mt_client_id__=" + cookieData.getClient_id() + "; domain=" + cookieData.getDomain() + "; expires=" + expiresStr);
                        }
                        cookieManager.setCookie(cookieData.getDomain(), "__mt_account_client_id__=" + AccountSdk.loadClientId() + "; domain=" + cookieData.getDomain() + "; expires=" + expiresStr);
                    } else {
                        cookieManager.setCookie(cookieData.getDomain(), "__mt_access_token__=" + accessToken + "; domain=" + "." + cookieData.getDomain() + "; expires=" + expiresStr);
                        if (!TextUtils.isEmpty(cookieData.getClient_id())) {
                            cookieManager.setCookie(cookieData.getDomain(), "__mt_client_id__=" + cookieData.getClient_id() + "; domain=" + "." + cookieData.getDomain() + "; expires=" + expiresStr);
                        }
                        cookieManager.setCookie(cookieData.getDomain(), "__mt_account_client_id__=" + AccountSdk.loadClientId() + "; domain=" + "." + cookieData.getDomain() + "; expires=" + expiresStr);
                    }
                }
            }
        }
        // API 21 and above persist with flush(). Older versions go through the sync manager, which
        // is created again first so that sync() has an instance.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CommonCookieSyncManager.createInstance(BaseApplication.getApplication());
            CommonCookieSyncManager.getInstance().sync();
        }
    }
}
