/*
 * Carries the refreshed login bean to listeners; the bean is the object passed in, not a copy made
 * here.
 */
package com.renvozo.library.account.event;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;

/**
 * An account page refreshed the access token, already stored.
 */
public class RefreshTokenSuccessEvent {
    public final AccountSdkLoginConnectBean bean;

    public RefreshTokenSuccessEvent(AccountSdkLoginConnectBean bean) {
        this.bean = bean;
    }
}
