/*
 * Holds one request's URL, method, headers, parameters, timeouts and optional proxy, filled in
 * through the nested Builder. For GET requests the parameters can be rendered into a query string
 * on the URL.
 */
package com.renvozo.webcore.http;

import android.text.TextUtils;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    public String url;
    public String method;
    public Map<String, String> headers = new HashMap<>();
    public Map<String, String> params = new HashMap<>();
    public int readTimeout = 10000;
    public int connectTimeout = 5000;
    public Proxy proxy = null;

    /**
     * For method exactly "GET" this appends key=value pairs unencoded in map order, so url "a"
     * with {x=1} gives "a?x=1"; any other method, including lower-case "get", returns url
     * unchanged.
     */
    public String getFullUrl() {
        String urlFull = this.url;
        if (this.method.equals("GET") && this.params != null) {
            String paramStr = urlFull + "?";
            for (Map.Entry<String, String> each : this.params.entrySet()) {
                paramStr += each.getKey() + "=" + each.getValue() + "&";
            }
            // drops the trailing '&', or the lone '?' when there are no params
            urlFull = paramStr.substring(0, paramStr.length() - 1);
        }
        return urlFull;
    }

    public static class Builder {
        private HttpRequest request;

        public Builder(String url) {
            this(url, "GET");
        }

        /**
         * Rejects a null or empty url; the method string is stored without any check.
         */
        public Builder(String url, String method) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url must not be empty !");
            }
            request = new HttpRequest();
            request.url = url;
            request.method = method;
        }

        public Builder addParam(String key, String value) {
            request.params.put(key, value);
            return this;
        }

        public HttpRequest build() {
            return request;
        }
    }
}
