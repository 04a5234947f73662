/*
 * Parsed answer with a meta status and a response holding the access and refresh tokens, their
 * expiry times, refresh_time and need_phone. Its MetaBean is the shared status type, and the other
 * answer beans declare empty subclasses of it, so code, msg and error read the same way in every
 * answer.
 */
package com.renvozo.library.account.bean;

/**
 * The answer to a token refresh or grant.
 */
public class AccountSdkRefreshTokenBean extends AccountSdkBaseBean {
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

    public static class MetaBean extends AccountSdkBaseBean {
        /**
         * These fields have no setters, so only whatever fills the bean from data changes them,
         * and absent keys leave 0 and null.
         */
        private int code;
        private String msg;
        private String error;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getError() {
            return error;
        }
    }

    /**
     * The same token fields as AccountSdkFuzzyTokenBean.ResponseBean, plus the refresh token and
     * its times.
     */
    public static class ResponseBean extends AccountSdkBaseBean {
        private String access_token;
        private long expires_at;
        private String refresh_token;
        private long refresh_expires_at;
        private long refresh_time;
        /**
         * need_phone has only a getter and stays false when the answer omits it.
         */
        private boolean need_phone;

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

        public String getRefresh_token() {
            return refresh_token;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }

        public long getRefresh_expires_at() {
            return refresh_expires_at;
        }

        public void setRefresh_expires_at(long refresh_expires_at) {
            this.refresh_expires_at = refresh_expires_at;
        }

        public long getRefresh_time() {
            return refresh_time;
        }

        public void setRefresh_time(long refresh_time) {
            this.refresh_time = refresh_time;
        }

        public boolean isNeed_phone() {
            return need_phone;
        }
    }
}
