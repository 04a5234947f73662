/*
 * Pairs a URL with a mutable parameter map; isPost picks the HTTP method from the parameter types
 * and the URL's last path segment.
 */
package com.renvozo.libmtsns.net.request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A call to a platform's API. It is a GET with the parameters in the query, except uploads (a File
 * parameter) and the writing endpoints (upload, create, revoke), which are POSTs.
 */
public class HttpRequest {
    private final String url;
    private final HashMap<String, Object> params;

    public HttpRequest(String url, HashMap<String, Object> params) {
        this.url = url;
        // A null map becomes an empty one, so callers can add parameters without checking.
        this.params = params != null ? params : new HashMap<String, Object>();
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public boolean isPost() {
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() instanceof File) {
                return true;
            }
        }
        // The keyword must sit in the last path segment: .../oauth2/revoke and .../media_upload
        // match, but .../upload/list does not.
        return url.matches(".*/[^/]*(upload|create|revoke)[^/]*$");
    }
}
