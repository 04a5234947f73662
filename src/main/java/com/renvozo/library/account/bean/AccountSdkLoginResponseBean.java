/*
 * Parsed login answer whose meta is typed but whose response stays a Gson JsonObject, so its
 * fields are read by key later rather than mapped here.
 */
package com.renvozo.library.account.bean;

import com.google.gson.JsonObject;

/**
 * The answer to a login: meta and the login data (tokens and user).
 */
public class AccountSdkLoginResponseBean extends AccountSdkBaseBean {
    private MetaBean meta;
    private JsonObject response;

    public MetaBean getMeta() {
        return meta;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public JsonObject getResponse() {
        return response;
    }

    public void setResponse(JsonObject response) {
        this.response = response;
    }

    /** The answer's status, as in every account answer. */
    public static class MetaBean extends AccountSdkRefreshTokenBean.MetaBean {
    }
}
