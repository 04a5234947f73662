/*
 * Serves as the public entry point of the account SDK. Its static methods configure AccountSdk,
 * launch the web-based account pages, pass a platform token into an open page, and read the cached
 * login. Most page launchers pick a route inside the bundled index.html and hand it, with the
 * client id from AccountSdk.loadClientId(), to AccountSdkWebViewActivity. The token getters look
 * up AccountTokenStore by that client id and fall back to "" or 0. Nested beans carry tokens and
 * device details in from the host app, and callback classes with empty defaults carry events out.
 */
package com.renvozo.library.account.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.bean.AccountSdkAgreementBean;
import com.renvozo.library.account.bean.AccountSdkBaseBean;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.protocol.AccountSdkJsFunLoginAuth;
import com.renvozo.library.account.protocol.AccountSdkJsSafetyVerified;
import com.renvozo.library.account.util.AccountConstants;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.library.account.util.AccountUiConfig;
import com.renvozo.library.account.util.AppInstallUtils;
import com.renvozo.library.account.util.TokenRefresher;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.WebH5ModuleUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class MTAccount {

    /**
     * Every method has an empty body, so a subclass overrides only the events it needs. An
     * instance is registered through requestUserInfo.
     */
    public abstract static class ActivityCallback {
        public void onPageStart(Activity activity) {
        }

        public void onWebLoaded(Activity activity, CommonWebView webView, AccountSdkPlatform platform, int requestCode) {
        }

        public void onWebResult(Activity activity, CommonWebView webView, AccountSdkPlatform platform, int requestCode, Intent data) {
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }

    public abstract static class ViewCallback {
        public void onViewAttached(Activity activity, View view) {

        }

    }

    /**
     * Registered through setCallback; as in the other callback classes, every hook does nothing by
     * default.
     */
    public abstract static class AccountCallback {
        public void onSuccess() {

        }

        public void onFailure() {

        }

        public void onCancel() {

        }

        public void onLoginConnected() {
        }

        public void onRegisterSuccess() {
        }

        public void onLoginSuccess() {
        }

    }

    /**
     * Each value's string is passed as the action argument when startSafetyVerify builds its
     * dispatch URL.
     */
    public enum SafetyAction {
        VERIFY("verify"),
        ID_AUTH("id_auth"),
        REAL_NAME_AUTH("real_name_auth");
        private String value;

        SafetyAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Token data the host supplies to loginWithHistory, which copies each field into a new
     * AccountSdkLoginConnectBean before initialising the SDK.
     */
    public static class HistoryTokenMessage extends AccountSdkBaseBean {

        private String access_token;

        private long expires_at;

        private long refresh_expires_at;

        private long refresh_time;

        private String refresh_token;

        public String getAccess_token() {
            return access_token;
        }

        public long getExpires_at() {
            return expires_at;
        }

        public long getRefresh_expires_at() {
            return refresh_expires_at;
        }

        public long getRefresh_time() {
            return refresh_time;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public void setExpires_at(long expires_at) {
            this.expires_at = expires_at;
        }

        public void setRefresh_expires_at(long refresh_expires_at) {
            this.refresh_expires_at = refresh_expires_at;
        }

        public void setRefresh_time(long refresh_time) {
            this.refresh_time = refresh_time;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }
    }


    public static class PlatformToken extends AccountSdkBaseBean {
        /**
         * The defaults are empty strings, so the getters return "" rather than null when a setter
         * was never called. executeLoginJs passes all three values on as they are.
         */
        private String accessToken = "";
        private String refreshToken = "";

        private String expiresIn = ""; // accessToken过期时间

        public String getAccessToken() {
            return accessToken;
        }

        public String getExpiresIn() {
            return expiresIn;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setExpiresIn(String expiresIn) {
            this.expiresIn = expiresIn;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

    }


    /**
     * Device details the host supplies to loginWithHistory, which writes each one into a static
     * field of AppInstallUtils.
     */
    public static class DeviceMessage extends AccountSdkBaseBean {
        private String deviceId;
        private String simId;
        private String androidId;
        private String mac;
        private String gid;
        private String clientNetwork;
        private String clientOperator;
        private String clientModel;
        private String clientOs;


        public String getAndroidId() {
            return androidId;
        }

        public String getClientModel() {
            return clientModel;
        }

        public String getClientNetwork() {
            return clientNetwork;
        }

        public String getClientOperator() {
            return clientOperator;
        }

        public String getClientOs() {
            return clientOs;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getGid() {
            return gid;
        }

        public String getMac() {
            return mac;
        }

        public String getSimId() {
            return simId;
        }

        public void setAndroidId(String androidId) {
            this.androidId = androidId;
        }

        public void setClientModel(String clientModel) {
            this.clientModel = clientModel;
        }

        public void setClientNetwork(String clientNetwork) {
            this.clientNetwork = clientNetwork;
        }

        public void setClientOperator(String clientOperator) {
            this.clientOperator = clientOperator;
        }

        public void setClientOs(String clientOs) {
            this.clientOs = clientOs;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setSimId(String simId) {
            this.simId = simId;
        }

    }

    public static class HistoryUserMessage extends AccountSdkBaseBean {
        private String avatar; // 头像地址
        private String phone; // 手机号
        private String phone_cc; // 手机号国家码
        private String screen_name; // 用户名
        private String uid; // 用户ID

        public String getAvatar() {
            return avatar;
        }

        public String getPhone() {
            return phone;
        }

        public String getPhone_cc() {
            return phone_cc;
        }

        public String getScreen_name() {
            return screen_name;
        }

        public String getUid() {
            return uid;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPhone_cc(String phone_cc) {
            this.phone_cc = phone_cc;
        }

        public void setScreen_name(String screen_name) {
            this.screen_name = screen_name;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }


    }

    public static void setMode(int clientMode) {
        setModeWithFlag(clientMode, false);
    }

    /**
     * Sets the environment and the IDC flag together; setMode always clears the flag.
     */
    public static void setModeWithFlag(int clientMode, boolean idc) {
        AccountSdk.setEnvironment(clientMode);
        AccountSdk.setIdc(idc);
    }

    public static void setLogEnabled(boolean enabled) {
        AccountSdk.setLogEnabled(enabled);
    }

    public static void setDebugEnabled(boolean debug) {
        AccountSdk.setCustomFlag(debug);
    }

    /**
     * A null action does nothing. Otherwise a dispatch URL is built from the action string,
     * redirect flag, visit key, go-back request code and default page URL, then opened in a
     * titled, non-transparent web page.
     */
    public static void startSafetyVerify(Activity activity, SafetyAction safetyAction, boolean autoRedirect, int canGoBackRequestCode, String visitKey) {
        if (safetyAction != null) {
            String url = AccountSdkJsSafetyVerified.buildDispatchUrl(safetyAction.getValue(), autoRedirect, visitKey, canGoBackRequestCode, AccountSdkExtra.defaultPageUrl(), activity);
            openWebUi(activity, url, false);
        }

    }

    /**
     * Null activity, web view or token returns at once. The callback URL is built against the
     * local MTAccountWebUI index.html. A javascript: URL is loaded directly; any other URL is
     * reduced to its fragment and applied through location.hash, so the open page routes in place.
     */
    public static void executeLoginJs(Activity act, CommonWebView webView, PlatformToken token, AccountSdkPlatform platform, int requestCode) {
        if (act == null || webView == null || token == null) {
            return;
        }
        String url = AccountSdkJsFunLoginAuth.buildCallbackUrl(AccountSdkJsFunLoginAuth.buildParams(
                requestCode,
                token.getAccessToken(),
                token.getRefreshToken(),
                token.getExpiresIn(),
                platform.getValue()), requestCode, WebH5ModuleUtils.getModuleFilePath("MTAccountWebUI", "index.html"), act);
        // 该方法向html发送js指令以执行回调，而不是开启相应的activity或fragment.
        if (requestCode == 0 &&
                !URLUtil.isFileUrl(url) &&
                !URLUtil.isHttpsUrl(url) &&
                !URLUtil.isHttpUrl(url)) {
            url = "file://" + url;

        }
        AccountSdkLog.debug(url);
        if (!TextUtils.isEmpty(url) && url.startsWith("javascript")) {
            webView.loadUrl(url);
        } else {
            //execute hash jump
            try {
                URL urlInfo = new URL(url);
                String hash = String.format("location.hash='%s'", urlInfo.getRef() == null ? "" : urlInfo.getRef());
                AccountSdkLog.debug("execute hash jump: " + hash);
                // The platform WebView has evaluateJavascript only from API 19, so older
                // system-core web views go through executeJavascript instead.
                if (webView.isSystemCore() && Build.VERSION.SDK_INT < 19) {
                    webView.executeJavascript(hash);
                } else {
                    // 执行 js 方法
                    webView.evaluateJavascript(hash, null);
                }
            } catch (MalformedURLException e) {
                // A URL that still cannot be parsed is only printed: no script runs and the page
                // never receives the token.
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开登录页面
     */
    public static void startLogin(Activity act, String extra_data) {
        String clientId = AccountSdk.loadClientId();
        startClientLogin(act, clientId, extra_data);
    }

    /**
     * Non-empty extra_data selects the dispatch route with action=login. Otherwise the plain login
     * route opens, and the null or empty extra_data is still passed on unchanged.
     */
    public static void startClientLogin(Activity act, String clientId, String extra_data) {
        String url;
        if (!TextUtils.isEmpty(extra_data)) {
            url = "/index.html#!/client/dispatch?action=login";
        } else {
            url = "index.html#!/login";
        }
        openWebView(act, clientId, extra_data, url);

    }

    /**
     * 启动（绑定）第三方账号登录
     */
    public static void startPlatformBind(Activity act, AccountSdkPlatform platform) {
        // A null platform leaves extra_data as an empty string rather than null.
        String extra_data = "";
        if (platform != null) {
            extra_data = "&platform=" + platform.getValue();
        }
        String clientId = AccountSdk.loadClientId();
        String url = "/index.html#!/client/dispatch?action=third_party_bind";
        // Unlike the other launchers, this one goes through launchTransparent with the
        // transparent-activity flag set.
        openWebViewWithFlag(act, clientId, extra_data, url, true);
    }

    public static void loginWithToken(Activity act, PlatformToken platformToken, AccountSdkPlatform platform) {
        AccountSdk.loginWithPlatform(act, platformToken, platform);
    }

    /**
     * Only registers the listener with AccountSdk; this method itself makes no request.
     */
    public static void requestUserInfo(ActivityCallback listener) {
        AccountSdk.setAccountListener(listener);
    }

    /**
     * 历史账号信息登录
     */
    public static void loginWithHistory(Context context, String clientId, HistoryTokenMessage token, DeviceMessage deviceMessage) {
        loginWithHistory(context, clientId, token, deviceMessage, null);
    }

    /**
     * All arguments after clientId are optional. A null token passes a null connect bean to
     * initSdk, and a null device or agreement object leaves the existing static values untouched.
     * All copying happens before initSdk is called.
     */
    public static void loginWithHistory(Context context, String clientId, HistoryTokenMessage token, DeviceMessage deviceMessage, AccountSdkAgreementBean agreement) {
        AccountSdkLoginConnectBean connectBean = null;
        if (token != null) {
            connectBean = new AccountSdkLoginConnectBean();
            connectBean.setAccess_token(token.getAccess_token());
            connectBean.setRefresh_time(token.getRefresh_time());
            connectBean.setRefresh_token(token.getRefresh_token());
            connectBean.setRefresh_expires_at(token.getRefresh_expires_at());
            connectBean.setExpires_at(token.getExpires_at());
        }
        if (deviceMessage != null) {
            // Each static field is overwritten, with null too when the host left that
            // DeviceMessage field unset.
            AppInstallUtils.deviceId = deviceMessage.getDeviceId();
            AppInstallUtils.simSerialNumber = deviceMessage.getSimId();
            AppInstallUtils.androidId = deviceMessage.getAndroidId();
            AppInstallUtils.customModel = deviceMessage.getClientModel();
            AppInstallUtils.networkType = deviceMessage.getClientNetwork();
            AppInstallUtils.simOperator = deviceMessage.getClientOperator();
            AppInstallUtils.customOsVersion = deviceMessage.getClientOs();
            AppInstallUtils.macAddress = deviceMessage.getMac();
            AppInstallUtils.gid = deviceMessage.getGid();
        }
        if (agreement != null) {
            AccountConstants.sessionId = agreement.getText();
            AccountConstants.sessionToken = agreement.getUrl();
            AccountConstants.userId = agreement.getDelimiter();
            AccountConstants.loginType = agreement.getColor();

        }
        AccountSdk.initSdk(context, clientId, connectBean);
    }

    /**
     * Alias for getRefreshToken; getCachedRefreshExpiresAt is the same kind of alias for
     * getRefreshExpiresAt.
     */
    public static String getCachedRefreshToken() {
        return getRefreshToken();
    }

    public static String getRefreshToken() {
        AccountSdkLoginConnectBean bean = AccountTokenStore.getCachedAccessToken(AccountSdk.loadClientId());
        return AccountTokenStore.hasAccessToken(bean) ? bean.getRefresh_token() : "";
    }

    public static long getCachedRefreshExpiresAt() {
        return getRefreshExpiresAt();
    }

    /**
     * Falls back to 0 in the same case in which getRefreshToken returns "", so a caller cannot
     * tell a missing login from a stored zero.
     */
    public static long getRefreshExpiresAt() {
        AccountSdkLoginConnectBean bean = AccountTokenStore.getCachedAccessToken(AccountSdk.loadClientId());
        return AccountTokenStore.hasAccessToken(bean) ? bean.getRefresh_expires_at() : 0;
    }

    /**
     * Passes null extra_data, which selects the plain login route in startClientLogin.
     */
    public static void startLoginPage(Activity act) {
        String clientId = AccountSdk.loadClientId();
        startClientLogin(act, clientId, null);
    }

    /**
     * The modify-password, set-password and bind-phone launchers share the dispatch route with
     * only the action changed, and hand extra_data to the page as given.
     */
    public static void startModifyPassword(Activity act, String extra_data) {
        String url = "/index.html#!/client/dispatch?action=modify_password";
        openWebView(act, AccountSdk.loadClientId(), extra_data, url);
    }

    public static void startSmsLogin(Activity act) {
        String clientId = AccountSdk.loadClientId();
        String url = "index.html#!/login/sms";
        openWebView(act, clientId, null, url);
    }

    public static void startSetPassword(Activity act, String extra_data) {
        String url = "/index.html#!/client/dispatch?action=set_password";
        openWebView(act, AccountSdk.loadClientId(), extra_data, url);
    }

    public static void startBindPhone(Activity act, String extra_data) {
        String url = "/index.html#!/client/dispatch?action=bind_phone";
        openWebView(act, AccountSdk.loadClientId(), extra_data, url);
    }

    public static void startModifyPasswordDefault(Activity act) {
        startModifyPassword(act, null);
    }

    public static void startAccountCenter(Activity act) {
        String clientId = AccountSdk.loadClientId();
        String url = "index.html#!/account";
        openWebView(act, clientId, null, url);
    }

    public static void setSdkListener(AccountUiConfig sessionHandler) {
        AccountSdk.setSessionHandler(sessionHandler);
    }

    public static void setCallback(AccountCallback accountCallback) {
        AccountSdk.setAccountCallback(accountCallback);
    }

    /**
     * Validity is decided entirely by AccountSdk.isAccountValid for the client id loaded at call
     * time.
     */
    public static boolean isLogin() {
        return AccountSdk.isAccountValid(AccountSdk.loadClientId());
    }

    public static void logout() {
        AccountSdk.clearLoginData();
    }

    /**
     * Uses the client id loaded at call time; the outcome comes back through the callback, not as
     * a return value.
     */
    public static void refreshUserToken(TokenRefresher.TokenCallback callback) {
        String clientId = AccountSdk.loadClientId();
        TokenRefresher.refreshTokenForClient(clientId, callback);
    }

    public static long getExpiresAt() {
        String clientId = AccountSdk.loadClientId();
        AccountSdkLoginConnectBean connectBean = AccountTokenStore.getCachedAccessToken(clientId);
        return AccountTokenStore.hasAccessToken(connectBean) ? connectBean.getExpires_at() : 0;
    }

    /**
     * Like the other getters, this one falls back to an empty value when the store has no usable
     * token. The id and user JSON are the id_ex and user_ex fields, which handleLoginSuccess sets
     * from the response's user object.
     */
    public static String getUserId() {
        AccountSdkLoginConnectBean connectBean = AccountTokenStore.getCachedAccessToken(AccountSdk.loadClientId());
        return AccountTokenStore.hasAccessToken(connectBean) ? connectBean.getId_ex() : "";
    }

    public static String getUserInfoJson() {
        AccountSdkLoginConnectBean connectBean = AccountTokenStore.getCachedAccessToken(AccountSdk.loadClientId());
        return AccountTokenStore.hasAccessToken(connectBean) ? connectBean.getUser_ex() : "";
    }

    /**
     * Thin wrappers over the two AccountSdkWebViewActivity launch variants. They keep the argument
     * order of client id, route and extra data in one place.
     */
    private static void openWebView(Activity act, String clientId, String extra_data, String url) {
        AccountSdkWebViewActivity.launch(act, clientId, url, extra_data);

    }

    private static void openWebViewWithFlag(Activity act, String clientId, String extra_data, String url, boolean useTransActivity) {
        AccountSdkWebViewActivity.launchTransparent(act, clientId, url, extra_data, useTransActivity);

    }

    /**
     * Builds the launch extra for the MTAccountWebUI module: title shown, cancelable, the bundled
     * zip path, and -1 as the request code. A transparent launch also passes 0, 0 to
     * overridePendingTransition, which turns off the switch animation.
     */
    private static void openWebUi(Activity activity, String pageUrl, boolean useTransActivity) {
        AccountSdkExtra accountSdkExtra = new AccountSdkExtra(AccountSdk.getClientId());
        accountSdkExtra.pageUrl = pageUrl;
        accountSdkExtra.showTitle = true;
        accountSdkExtra.moduleName = "MTAccountWebUI";
        accountSdkExtra.cancelable = true;
        accountSdkExtra.zipPath = "webH5/MTAccountWebUI/v2.4.2.7.zip";
        accountSdkExtra.useTransActivity = useTransActivity;
        AccountSdkWebViewActivity.startWithExtra(activity, accountSdkExtra, -1);
        if (useTransActivity) {
            activity.overridePendingTransition(0, 0);
        }
    }

}
