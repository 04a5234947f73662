/*
 * Lists the supported login methods, each mapped to a fixed integer that getValue returns.
 */
package com.renvozo.meipaimv.account;

/**
 * 登录方式
 */
public enum AccountEnum {
    WEIXIN(1),
    WEIXIN_LINE(0),
    QZONE(2),
    WEIBO(3),
    FACEBOOK(4),
    QQ(6),
    INSTAGRAM(7);

    private int value;
    AccountEnum(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
