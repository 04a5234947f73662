/*
 * Takes login data pushed from the web side, exchanges its access token for tokens for this app,
 * and stores the result. process reads the command's data string, and handleLoginConnected parses
 * it and sends an async grant request. LoginConnectCallback holds the raw string and the parsed
 * bean. It merges the returned tokens with the user, suggested info and module-client tokens
 * re-read from the raw JSON, then saves them, records a user-history entry and notifies the
 * account callback. parseModuleClients turns the module_client_token object into beans.
 */
package com.renvozo.library.account.webauth.parse;

import android.text.TextUtils;

import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.library.account.util.TextHttpCallback;
import com.renvozo.library.account.bean.AccountModuleClientBean;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkRefreshTokenBean;
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountRequestUtils;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.library.account.util.JsonUtils;
import com.renvozo.library.account.util.UserHistoryStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 识别并处理 web 端下推的登录信息
 */
public class AccountWebLoginConnectProcessor extends SchemeProcessor {

    @Override
    public boolean process(JSONObject singleCommand) {
        if (null != singleCommand) {
            // optString yields an empty string for a missing key, so a command without data
            // returns false. Any non-empty data returns true, even if it later fails to parse or
            // the exchange is rejected, because that work happens asynchronously.
            String data = singleCommand.optString("data");
            if (!TextUtils.isEmpty(data)) {
                handleLoginConnected(data);
                return true;
            }
        }

        return false;
    }

    /**
     * 下推登录信息处理
     *
     * @param data 下推的登录信息数据
     */
    private void handleLoginConnected(final String data) {
        AccountSdkLog.debug("web post loginConnected:" + data);

        if (!TextUtils.isEmpty(data)) {
            // A null bean, or a bean without access_token, ends here with no request and no
            // callback.
            AccountSdkLoginConnectBean connectBean = JsonUtils.fromJson(data, AccountSdkLoginConnectBean.class);

            if (null != connectBean) {
                String accessToken = connectBean.getAccess_token();
                if (!TextUtils.isEmpty(accessToken)) {
                    // 用下推的 access_token 换取本应用的 access_token
                    HttpRequest request = new HttpRequest();
                    request.setUrl(AccountSdk.getWebBaseUrl() + AccountRequestUtils.grantByClientPath);
                    request.addHeader("Access-Token", connectBean.getAccess_token());
                    // Common parameters are built from the pushed bean's client_id, while the
                    // to_grant fields carry this app's client id and loadClientSecret value. The
                    // returned tokens are later stored under this app's client id.
                    HashMap<String, String> maps = AccountRequestUtils.buildCommonParams(connectBean.getClient_id());
                    maps.put("to_grant_client_id", AccountSdk.getClientId());
                    maps.put("to_grant_client_secret", AccountSdk.loadClientSecret());
                    AccountRequestUtils.applyParams(request, false, connectBean.getAccess_token(), maps);

                    // The callback gets the raw string, which is re-read for suggested_info, user
                    // and module_client_token, and the parsed bean, which it updates and stores.
                    HttpManager.getInstance().executeAsyncDefault(request, new LoginConnectCallback(data, connectBean));
                }
            }
        }
    }

    /**
     * LoginConnectCallback：登录回调
     */
    private static class LoginConnectCallback extends TextHttpCallback {

        private AccountSdkLoginConnectBean loginBean;
        private String rawData;

        private LoginConnectCallback(String rawData, AccountSdkLoginConnectBean loginBean) {
            this.loginBean = loginBean;
            this.rawData = rawData;
        }

        @Override
        public void onResponse(int code, Map<String, List<String>> map, String responseInfo) {
            // Only HTTP 200 is handled; any other code stores nothing and fires no callback.
            if (code == 200) {
                AccountSdkRefreshTokenBean refreshBean = null;
                JSONObject webInfoJson = null;
                // Both parses share one try. If the response parse throws, webInfoJson is never
                // assigned, and the method does nothing beyond logging.
                try {
                    refreshBean = JsonUtils.fromJson(responseInfo, AccountSdkRefreshTokenBean.class);
                    webInfoJson = new JSONObject(rawData);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AccountSdkRefreshTokenBean.ResponseBean tokenBean = null;
                if (null != refreshBean) {

                    tokenBean = refreshBean.getResponse();

                    AccountSdkRefreshTokenBean.MetaBean metaBean = refreshBean.getMeta();
                    // The exchange is rejected when meta has a non-zero code, the response object
                    // is missing, or need_phone is set. A null refreshBean skips this check but
                    // leaves tokenBean null, so the storing block below is skipped as well.
                    if ((null != metaBean && metaBean.getCode() != 0) || null == tokenBean || tokenBean.isNeed_phone()) {
                        AccountSdkLog.debug("web data change error:" + responseInfo);
                        return;
                    }
                }

                AccountSdkLog.debug("web data change token data:" + responseInfo);

                if (null != webInfoJson && null != tokenBean) {

                    // Only the token fields are replaced. Platform, is_register and client_id from
                    // the pushed data stay, so the stored bean describes the pushed login with
                    // this app's tokens.
                    loginBean.setAccess_token(tokenBean.getAccess_token());
                    loginBean.setRefresh_time(tokenBean.getRefresh_time());
                    loginBean.setExpires_at(tokenBean.getExpires_at());
                    loginBean.setRefresh_token(tokenBean.getRefresh_token());
                    loginBean.setRefresh_expires_at(tokenBean.getRefresh_expires_at());

                    JSONObject suggested_info = webInfoJson.optJSONObject("suggested_info");
                    if (null != suggested_info) {
                        AccountSdkLog.debug("web post suggestedInfo：" + suggested_info.toString());
                        loginBean.setSuggested_info_ex(suggested_info.toString());
                    }

                    JSONObject user = webInfoJson.optJSONObject("user");
                    if (null != user) {

                        AccountSdkLog.debug("web post user：" + user.toString());

                        // The whole user object is kept as user_ex, and a history entry is built
                        // from selected fields plus the pushed login's platform.
                        String uid = user.optString("id");
                        loginBean.setUser_ex(user.toString());
                        loginBean.setId_ex(uid);
                        AccountSdkUserHistoryBean historyBean = new AccountSdkUserHistoryBean();
                        historyBean.setUid(uid);
                        historyBean.setAvatar(user.optString("avatar"));
                        historyBean.setScreen_name(user.optString("screen_name"));
                        historyBean.setPhone_cc(user.optString("phone_cc"));
                        historyBean.setPlatform(loginBean.getPlatform());
                        historyBean.setEmail(user.optString("email"));
                        historyBean.setPhone(user.optString("phone"));
                        UserHistoryStore.addUserHistory(historyBean);
                    }

                    ArrayList<AccountModuleClientBean> moduleClients = parseModuleClients(webInfoJson);
                    loginBean.setModuleClients(moduleClients);
                    // Module clients, suggested info and user data are set before this call, so
                    // the bean passed in already carries them; the callbacks run only after it is
                    // stored.
                    AccountTokenStore.keepAccessToken(loginBean, AccountSdk.getClientId());

                    MTAccount.AccountCallback callback = AccountSdk.getAccountCallback();
                    if (null != callback) {
                        callback.onLoginConnected();
                        // onLoginConnected always comes first, then exactly one of
                        // onRegisterSuccess (is_register is 1) or onLoginSuccess (any other
                        // value). With no callback registered, the data is still saved.
                        if (1 == loginBean.getIs_register()) {
                            callback.onRegisterSuccess();
                        } else {
                            callback.onLoginSuccess();
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(HttpRequest request, Exception e) {

        }
    }

    /**
     * 获取子模块登录token信息
     *
     * @param webInfoJson 主模块json
     * @return 子模块登录信息
     */
    public static ArrayList<AccountModuleClientBean> parseModuleClients(JSONObject webInfoJson) {
        // Each key is a client id and its value an object of tokens. A missing object gives an
        // empty list, never null, and empty keys are skipped.
        JSONObject moduleClientTokens = webInfoJson.optJSONObject("module_client_token");
        ArrayList<AccountModuleClientBean> result = new ArrayList<>();
        if (null != moduleClientTokens) {
            Iterator<String> clientIds = moduleClientTokens.keys();
            while (clientIds.hasNext()) {
                String clientId = clientIds.next();
                if (!TextUtils.isEmpty(clientId)) {
                    AccountModuleClientBean clientBean = new AccountModuleClientBean();
                    JSONObject moduleClient = moduleClientTokens.optJSONObject(clientId);

                    clientBean.setClient_id(clientId);
                    // Missing tokens become null and missing expiry times 0. For example,
                    // {"123":{"access_token":"a","expires_at":100}} yields client_id 123,
                    // access_token a, refresh_token null, expires_at 100, refresh_expires_at 0.
                    clientBean.setAccess_token(moduleClient.optString("access_token", null));
                    clientBean.setRefresh_token(moduleClient.optString("refresh_token", null));
                    clientBean.setExpires_at(moduleClient.optLong("expires_at", 0));
                    clientBean.setRefresh_expires_at(moduleClient.optLong("refresh_expires_at", 0));
                    result.add(clientBean);
                }
            }
        }
        return result;
    }
}
