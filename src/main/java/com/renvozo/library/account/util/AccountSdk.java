/*
 * Static holder of the account SDK's settings and state: client ids and secrets read lazily from
 * manifest meta-data, environment and region flags, listeners, and the list of known client ids.
 * initSdk should run first; on a background thread it loads the host id, stores an initial token,
 * refreshes it and registers lifecycle tracking. Because it assigns hostClientId and
 * hostClientSecret itself, values given to setClientId or setClientSecret before it runs are
 * overwritten. loginWithPlatform turns a third-party token into a callback URL and opens the web
 * login page.
 */
package com.renvozo.library.account.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.protocol.AccountSdkJsFunLoginAuth;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.secret.MTCryptConfig;

import java.util.ArrayList;

public class AccountSdk {
    /**
     * Two caches read the same meta-data keys: clientId and clientSecret back loadClientId and
     * loadHostSecret, while hostClientId and hostClientSecret back getClientId and
     * loadClientSecret and can also be set directly.
     */
    private static String clientId;
    private static String clientSecret;
    private static String appSecret;
    private static String accountVersion;
    private static String defaultEnvironment = "default";
    /**
     * 0 picks the production URLs, 1 the test URLs and 2 the pre-release URLs in getWebBaseUrl;
     * any other value falls back to production.
     */
    private static int environment = 0;
    /**
     * Client ids known to the token store, saved back whenever a new one is added.
     */
    private static ArrayList<String> hostPaths;
    private static boolean overseas = false;
    /**
     * The Checked flags mark that the matching value was already read from UserHistoryStore, so
     * the store is read once and then cached.
     */
    private static boolean overseasChecked = false;
    private static boolean offlineMode = false;
    private static boolean idc = false;
    private static boolean idcChecked = false;
    private static MTAccount.ActivityCallback accountListener;
    private static MTAccount.AccountCallback accountCallback; // 账户中心回调接口
    private static MTAccount.ViewCallback accountPlugin;  //账户中心视图回调接口
    private static AccountUiConfig sessionHandler;
    private static String hostClientId;
    private static String hostClientSecret;
    private static boolean customFlag = false; //是否开启自定义

    public static void setEnvironment(int envi) {
        environment = envi;
    }

    /**
     * Does nothing if the activity is gone or the token is null; accountSdkPlatform must be
     * non-null because its value is read without a check.
     */
    public static void loginWithPlatform(Activity mActivity, MTAccount.PlatformToken token, AccountSdkPlatform accountSdkPlatform) {
        if (mActivity == null || mActivity.isFinishing() || token == null) {
            return;
        }
        // The callback URL carries the access token, refresh token, expiry and platform value to
        // the default page URL.
        String callbackUrl = AccountSdkJsFunLoginAuth.buildCallbackUrl(AccountSdkJsFunLoginAuth.buildParams(0, token.getAccessToken(), token.getRefreshToken(), token.getExpiresIn(), accountSdkPlatform.getValue()), 0, AccountSdkExtra.defaultPageUrl(), mActivity);

        openWebLogin(mActivity, callbackUrl, false);
    }

    private static void openWebLogin(Activity activity, String pageUrl, boolean useTransActivity) {
        AccountSdkExtra extra = new AccountSdkExtra(AccountSdk.getClientId());


        extra.pageUrl = pageUrl;
        extra.showTitle = true;
        extra.moduleName = "MTAccountWebUI";
        extra.cancelable = true;
        extra.zipPath = "webH5/MTAccountWebUI/v2.4.2.7.zip";
        extra.useTransActivity = useTransActivity;

        // The activity is started with the extra and a request code of -1.
        AccountSdkWebViewActivity.startWithExtra(activity, extra, -1);
        //执行一个透明动画
        if (useTransActivity) {
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Every call registers a new tracker, and initSdk calls this too, so a second call adds a
     * second tracker.
     */
    public static void registerLifecycle(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        }
    }

    /**
     * 初始化sdk
     *
     * @param myApp     application
     * @param appSecret app密钥
     * @param bean      连接bean
     */
    public static void initSdk(final Context myApp, final String appSecret, final AccountSdkLoginConnectBean bean) {
        // All setup runs through AsyncRunner, so the fields it sets aren't ready when initSdk
        // returns.
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                // A crypto setup failure is printed and ignored so the rest of the setup still
                // runs.
                try {
                    MTCryptConfig.init(BaseApplication.getApplication());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The host id is resolved before the token is stored because updateAccessToken
                // files the token under that id.
                hostClientId = loadClientId();
                if (bean != null) {
                    AccountTokenStore.updateAccessToken(bean, hostClientId);
                }
                hostClientSecret = loadHostSecret();
                AccountSdk.appSecret = appSecret;
                AccountSdk.accountVersion = AppInstallUtils.getMetaData(myApp, "ACCOUNT_VERSION");
                // Loads the stored client list first, then adds the host id, which saves the list
                // again only if the id is new.
                hostPaths = AccountTokenStore.getAllClients();
                addHostPath(hostClientId);
                AccountSdkLog.debug("host clientId:" + hostClientId);
                // 刷新一下 hostclientId 的 token
                TokenRefresher.refreshTokenIfNeeded(hostClientId);

                // Uses the application object rather than myApp.
                registerLifecycle(BaseApplication.getApplication());
                SdkInitializer.checkModuleVersion();
            }
        });
    }

    public static void setAccountListener(MTAccount.ActivityCallback listener) {
        accountListener = listener;
    }

    public static void setAccountCallback(MTAccount.AccountCallback accountCallback) {
        AccountSdk.accountCallback = accountCallback;
    }

    public static void setSessionHandler(AccountUiConfig sessionHandler) {
        AccountSdk.sessionHandler = sessionHandler;
    }

    public static void setCustomFlag(boolean customFlag) {
        AccountSdk.customFlag = customFlag;
    }

    public static boolean isCustomFlag() {
        return customFlag;
    }

    public enum SafetyAction {
        VERIFY("verify"),
        ID_AUTH("id_auth"),
        REAL_NAME_AUTH("real_name_auth"); // 实名认证

        private String value;

        SafetyAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static boolean isAccountValid(String clientId) {
        return AccountTokenStore.isLoggedIn(clientId);
    }

    public static void clearLoginData() {
        AccountTokenStore.clearAll();
    }

    public static void setLogEnabled(boolean enabled) {
        AccountSdkLog.setEnabled(enabled);
    }

    /**
     * 判断clientId是否是宿主的
     */
    public static boolean isSameClientId(String clientId) {
        // Compares with the meta-data id cached in clientId, not with an id set through
        // setClientId; a null host id always gives false.
        String hostId = loadClientId();
        return hostId != null && hostId.equals(clientId);
    }

    //清除UserHistoryStore保存的userHistory
    public static void refreshConfig() {
        UserHistoryStore.clearUserHistory();
    }

    public static void setClientId(String id) {
        hostClientId = id;
    }

    /**
     * Also saves the flag to UserHistoryStore and marks it checked, so isIdc won't reread the
     * store.
     */
    public static void setIdc(boolean paramIdc) {
        idc = paramIdc;
        UserHistoryStore.setIdc(paramIdc);
        idcChecked = true;
    }

    public static String getWebBaseUrl() {
        // Example: environment 1 with idc true returns OVERSEAS_TEST_URL, while environment 5
        // keeps the production URL chosen here.
        String url = isIdc() ? AccountUrls.OVERSEAS_URL : AccountUrls.DOMESTIC_URL;

        switch (environment) {
            case 0:
            default:
                // do -nothing here
                break;
            case 1:
                url = isIdc() ? AccountUrls.OVERSEAS_TEST_URL : AccountUrls.DOMESTIC_TEST_URL;
                break;
            case 2:
                url = isIdc() ? AccountUrls.OVERSEAS_PRE_URL : AccountUrls.DOMESTIC_PRE_URL;
                break;
        }

        return url;
    }

    public static void setClientSecret(String id) {
        hostClientSecret = id;
    }

    /**
     * The first call reads the stored flag and caches it; later calls reuse the cached value until
     * setIdc replaces it.
     */
    public static boolean isIdc() {
        if (idcChecked) {
            return idc;
        } else {
            idc = UserHistoryStore.isIdc();
            idcChecked = true;
            return idc;
        }
    }

    public static String getAccessToken(String accountClientId) {
        AccountSdkLoginConnectBean bean = AccountTokenStore.getCachedAccessToken(accountClientId);
        // Returns an empty string, never null, when no cached token exists for the id.
        return AccountTokenStore.hasAccessToken(bean) ? bean.getAccess_token() : "";
    }

    public static String getClientId() {
        // Reads ACCOUNT_CLIENT_ID through SecretEncoder.encode only while no id is held, so an
        // empty result is looked up again on each call.
        if (TextUtils.isEmpty(hostClientId)) {
            String key = "ACCOUNT_CLIENT_ID";
            hostClientId = SecretEncoder.encode(AppInstallUtils.getMetaData(BaseApplication.getApplication(), key), false);
        }
        return hostClientId;
    }

    /**
     * Same lookup as getClientId but cached in clientId, so setClientId has no effect on it.
     */
    public static String loadClientId() {
        if (TextUtils.isEmpty(clientId)) {
            String key = "ACCOUNT_CLIENT_ID";
            clientId = SecretEncoder.encode(AppInstallUtils.getMetaData(BaseApplication.getApplication(), key), false);
        }
        return clientId;
    }

    /**
     * Shares its cache with setClientSecret, whereas loadHostSecret keeps the separate
     * clientSecret cache that setClientSecret never touches.
     */
    public static String loadClientSecret() {
        if (TextUtils.isEmpty(hostClientSecret)) {
            String key = "ACCOUNT_CLIENT_SECRET";
            hostClientSecret = SecretEncoder.encode(AppInstallUtils.getMetaData(BaseApplication.getApplication(), key), false);
        }
        return hostClientSecret;
    }

    public static String loadHostSecret() {
        if (TextUtils.isEmpty(clientSecret)) {
            String key = "ACCOUNT_CLIENT_SECRET";
            clientSecret = SecretEncoder.encode(AppInstallUtils.getMetaData(BaseApplication.getApplication(), key), false);
        }
        return clientSecret;
    }

    public static String loadAccountVersion() {
        // Cached after the first non-empty read; initSdk also fills it from myApp's meta-data.
        if (TextUtils.isEmpty(accountVersion)) {
            String key = "ACCOUNT_VERSION";
            accountVersion = AppInstallUtils.getMetaData(BaseApplication.getApplication(), key);
        }
        return accountVersion;
    }

    /**
     * The app's channel (manifest meta-data ACCOUNT_CHANNEL_ID), sent with each request.
     */
    public static String getChannelId() {
        return AppInstallUtils.getMetaData(BaseApplication.getApplication(), "ACCOUNT_CHANNEL_ID");
    }

    public static String getAppSecret() {
        return appSecret;
    }

    /**
     * Empty ids are ignored and an id already in the list is neither added nor saved again, so
     * calling it twice with the host id writes the list at most once.
     */
    private static void addHostPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (hostPaths == null) {
                hostPaths = new ArrayList<>();
            }
            if (!hostPaths.contains(path)) {
                hostPaths.add(path);
                AccountTokenStore.saveAllClients(hostPaths);
            }
        }
    }

    public static String getDefaultEnvironment() {
        return defaultEnvironment;
    }

    public static boolean isOverseas() {
        // Read from UserHistoryStore once and cached; nothing in this class resets it, so later
        // changes in the store aren't seen.
        if (overseasChecked) {
            return overseas;
        } else {
            overseas = UserHistoryStore.isAbroad();
            overseasChecked = true;
            return overseas;
        }
    }

    public static int getEnvironment() {
        return environment;
    }

    protected static AccountUiConfig getSessionHandler() {
        return sessionHandler;
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static MTAccount.ActivityCallback getAccountListener() {
        return accountListener;
    }

    public static MTAccount.AccountCallback getAccountCallback() {
        return accountCallback;
    }

    public static MTAccount.ViewCallback getAccountPlugin() {
        return accountPlugin;
    }

}
