/*
 * Each constant carries the name that is sent over the wire.
 */
package com.renvozo.library.account.bean;

/**
 * The third-party platforms an account can log in with; the value is the name the account server
 * and pages use.
 */
public enum AccountSdkPlatform {
    /**
     * Use getValue, not name(): SINA's value is "weibo", while name() gives "SINA".
     */
    QQ("qq"), SINA("weibo"), WECHAT("wechat"), FACEBOOK("facebook"), GOOGLE("google");

    private final String value;

    AccountSdkPlatform(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
