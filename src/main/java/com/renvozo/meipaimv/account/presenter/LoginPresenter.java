/*
 * Two callbacks report how a third-party authorisation ended, each naming the platform it was for.
 */
package com.renvozo.meipaimv.account.presenter;

import com.renvozo.library.account.bean.AccountSdkPlatform;

/**
 * Told how a third-party authorisation ended.
 */
public interface LoginPresenter {

    void onAuthorized(AccountSdkPlatform platform);

    void onAuthorizeFailed(AccountSdkPlatform platform);
}
