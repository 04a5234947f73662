/*
 * Wraps one AccountSdkPlatform in a public, reassignable field set by the constructor.
 */
package com.renvozo.meipaimv.event;

import com.renvozo.library.account.bean.AccountSdkPlatform;

public class PlatformHolder {
    public AccountSdkPlatform platform;

    public PlatformHolder(AccountSdkPlatform platform) {
        this.platform = platform;
    }
}
