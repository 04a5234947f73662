/*
 * Parsed answer holding the common meta status and a response with one access token and its
 * expiry. Unlike AccountSdkRefreshTokenBean, it has no refresh token.
 */
package com.renvozo.library.account.bean;

/**
 * The answer to a request for the web pages' (fuzzy) access token.
 */
public class AccountSdkFuzzyTokenBean extends AccountSdkBaseBean {
    private MetaBean meta;
    private ResponseBean response;

    public MetaBean getMeta() {
        return meta;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    /** The answer's status, as in every account answer. */
    public static class MetaBean extends AccountSdkRefreshTokenBean.MetaBean {
    }

    public static class ResponseBean extends AccountSdkBaseBean {
        private String access_token;
        /**
         * Kept as received. A response with no expires_at leaves it at 0, the long default, so 0
         * cannot be told apart from a missing value.
         */
        private long expires_at;

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public long getExpires_at() {
            return expires_at;
        }

        public void setExpires_at(long expires_at) {
            this.expires_at = expires_at;
        }
    }
}
