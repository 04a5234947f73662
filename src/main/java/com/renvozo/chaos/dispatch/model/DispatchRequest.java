/*
 * Immutable holder of one url, stored exactly as given, with no check for null or a leftover query
 * string.
 */
package com.renvozo.chaos.dispatch.model;

/**
 * The url handed to a UrlResolver, without its query string.
 */
public class DispatchRequest {
    private final String url;

    public DispatchRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
