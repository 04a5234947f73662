/*
 * Holds the three strings of a shared login. It is Serializable, so its stored form depends on the
 * field names and types below.
 */
package com.renvozo.library.account.sso;

import java.io.Serializable;

/**
 * The login shared with the other apps of the account: the (encrypted) access token and client id
 * with their signature, as {@link SsoStorage} writes them.
 */
public class AccountSSOBean implements Serializable {

    /**
     * Kept fixed so a stored bean still reads back after this class is recompiled; changing it
     * makes earlier stored beans unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String access_token;
    private String client_id;
    private String sig;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }
}
