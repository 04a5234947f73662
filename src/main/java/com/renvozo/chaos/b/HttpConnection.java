/*
 * Defines a transport-neutral HTTP connection: callers open a URL, set timeouts and headers, read
 * the response code, headers and body stream, and then disconnect.
 */
package com.renvozo.chaos.b;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;

public abstract class HttpConnection {

    public abstract int getResponseCode() throws IOException;

    public abstract void setConnectTimeout(int timeout);

    public abstract void open(String url);

    public abstract void setHeader(String key, String value);

    /**
     * Passes each map entry through setHeader and skips entries with null keys; null values are
     * passed on as they are.
     */
    public void setHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null) {
                setHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    public abstract String getContentType();

    public abstract String getHeader(String key);

    public abstract void setReadTimeout(int timeout);

    public abstract InputStream getInputStream() throws IOException;

    public abstract List<InetAddress> getAddresses();

    public abstract void disconnect();
}
