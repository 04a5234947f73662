/*
 * Holds the parsed answer as nested beans: meta for the status, and response.data, a list of
 * Cookies. Each Cookies entry has its own list of AuthBean entries, each giving a host, a domain
 * and a client_id. Every bean here extends AccountSdkBaseBean and is therefore Serializable, so
 * the whole tree can be put into an Intent or written out as one object.
 */
package com.renvozo.library.account.bean;

import java.util.List;

/**
 * The answer to auth_list.json: for each client, the hosts and domains that get the token cookies.
 */
public class AccountAuthBean extends AccountSdkBaseBean {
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
        private List<Cookies> data;

        public List<Cookies> getData() {
            return data;
        }

        public void setData(List<Cookies> data) {
            this.data = data;
        }
    }

    public static class Cookies extends AccountSdkBaseBean {
        private List<AuthBean> cookies;

        public List<AuthBean> getCookies() {
            return cookies;
        }
    }

    public static class AuthBean extends AccountSdkBaseBean {
        private String host;
        private String domain;
        /**
         * The field names mirror the answer's snake_case keys, so a JSON mapper that matches by
         * name would stop filling a renamed field.
         */
        private String client_id;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getDomain() {
            return domain;
        }

        public String getClient_id() {
            return client_id;
        }

        public void setClient_id(String client_id) {
            this.client_id = client_id;
        }
    }
}
