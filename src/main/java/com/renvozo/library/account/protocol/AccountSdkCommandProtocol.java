/*
 * Resolves a bridge command host string to its handler and keeps one lazily created handler per
 * command. Each constant pairs a host name with a JsProtocolHandler subclass. setHost finds the
 * constant by host, getSchemeProcessor then builds or returns that constant's cached handler, and
 * clearCallBack clears listeners on every handler created so far. Because the cached handler lives
 * in the enum constant, every caller of the same command shares that handler and any listener set
 * on it for the whole process.
 */
package com.renvozo.library.account.protocol;

import android.support.annotation.Nullable;

public enum AccountSdkCommandProtocol {
    LOGIN_AUTHORIZATION("accountLoginAuth", AccountSdkJsFunLoginAuth.class),
    LOGIN_CONNECTED("accountLoginConnect", AccountSdkJsFunLoginConnected.class),
    WEBVIEW_TITLE("accountSetWebViewTitle", AccountSdkJsFunWebViewTitle.class),

    LOGIN_CLOSE_WEBVIEW("accountCloseWebView", ActivityFinishHandler.class),
    LOGOUT("accountLogout", LogoutHandler.class),

    REFRESH_TOKEN("accountRefreshAccessToken", AccountSdkJsFunRefreshToken.class),

    SELECT_COUNTRY_CODE("accountSelectCountryCallingCodes", AccountSdkJsFunSelectCountryCodes.class),

    SELECT_REGION("accountSelectRegion", AccountSdkJsFunSelectRegion.class),

    SELECT_DATE("accountSelectDate", AccountSdkJsFunSelectDate.class),

    /**
     * 重新登录
     */
    RELOGIN("accountRelogin", FinishFlowHandler.class),
    /**
     * 第三方帐号登陆失败
     */
    THIRD_AUTH_FAILED("accountThirdPartyAccountAuthFailed", AccountSdkJsThirdAuthFaild.class),
    /**
     * 显示页面
     */
    SHOW_WEBVIEW("accountNeedShowWebView", TransActivityCloseHandler.class),
    /**
     * 页面返回继续
     */
    JS_BACK("accountBacking", AccountSdkJsBackContinue.class),
    /**
     * 安全验证通过
     */
    SAFETY_VERIFIED("accountSafetyVerified", AccountSdkJsSafetyVerified.class),
    /**
     * 安全验证，点击提交
     */
    SAFETY_VERIFIED_SUBMITED("accountSafetyVerifiySubmited", AccountSdkJsSafetyVerifiySubmited.class),
    /**
     * 安全验证，点击确定ignore
     */
    SAFETY_VERIFIED_IGNORED("accountSafetyVerifyUserIgnored", ProtocolEventHandler.class),
    /**
     * 外部回调支持
     */
    ACCOUNT_NOTICE("accountNotice", AccountSdkJsFunAccountNotice.class),
    /**
     * 解绑第三方平台
     */
    ACCOUNT_UNBIND_PLATFORM("accountThirdPartyAccountUnbind", AccountSdkThirdPartyAccountUnbind.class),
    ACCOUNT_READY_SHOW_WEBVIEW("accountReadyShowWebView", CancelHandler.class),
    /**
     * 打开芝麻认证
     */
    ACCOUNT_OPEN_ZM_CERT("accountOpenZmxy", AccountSdkJsOpenZMCert.class),
    ;

    /**
     * Compared case-insensitively in setHost, so "AccountLogout" and "accountlogout" both match
     * LOGOUT.
     */
    private String mHost;
    private Class<? extends JsProtocolHandler> mSchemeProcessorCls;
    /**
     * Null until getSchemeProcessor first succeeds; after that the same instance is returned on
     * every call.
     */
    private JsProtocolHandler mSchemeProcessor;

    AccountSdkCommandProtocol(String host, Class<? extends JsProtocolHandler> processorCls) {
        this.mHost = host;
        this.mSchemeProcessorCls = processorCls;
    }

    public static void clearCallBack() {
        for (AccountSdkCommandProtocol meituSchemeEnum : values()) {
            meituSchemeEnum.unbindCallBack();
        }
    }

    /**
     * Scans all constants in order and returns null when no host matches; host must not be null,
     * because toLowerCase is called on it.
     */
    public static AccountSdkCommandProtocol setHost(String host) {
        for (AccountSdkCommandProtocol meituSchemeEnum : values()) {
            if (meituSchemeEnum.mHost.toLowerCase().equals(host.toLowerCase())) {
                return meituSchemeEnum;
            }
        }
        return null;
    }

    @Nullable
    public JsProtocolHandler getSchemeProcessor() {
        if (mSchemeProcessor != null) {
            return mSchemeProcessor;
        }
        // Handler classes need a public no-argument constructor. If newInstance throws, the trace
        // is printed and null is returned, and the next call tries again because nothing was
        // cached.
        if (mSchemeProcessorCls != null) {
            try {
                mSchemeProcessor = mSchemeProcessorCls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mSchemeProcessor;
    }

    /**
     * Only touches a handler that already exists; it never creates one, so a command that was
     * never used is skipped.
     */
    public void unbindCallBack() {
        if (mSchemeProcessor != null) {
            mSchemeProcessor.clearListener();
        }
    }

}
