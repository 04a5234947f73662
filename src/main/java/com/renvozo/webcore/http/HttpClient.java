/*
 * Abstract HTTP client whose factory always returns the HTTPS-backed implementation.
 */
package com.renvozo.webcore.http;

public abstract class HttpClient {

    public static HttpClient create() {
        return new HttpsClient();
    }

    public abstract String execute(HttpRequest request) throws Exception;

    public abstract int getStatusCode();
}
