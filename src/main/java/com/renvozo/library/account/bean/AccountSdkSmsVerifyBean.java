/*
 * Carries only the meta status of the answer, with code, msg and error coming from
 * AccountSdkRefreshTokenBean.MetaBean; there is no response part.
 */
package com.renvozo.library.account.bean;

/**
 * The answer to a request for an SMS login code.
 */
public class AccountSdkSmsVerifyBean extends AccountSdkBaseBean {
    private MetaBean meta;

    public MetaBean getMeta() {
        return meta;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    /** The answer's status, as in every account answer. */
    public static class MetaBean extends AccountSdkRefreshTokenBean.MetaBean {
    }
}
