/*
 * Adapts java.net.HttpURLConnection to the HttpConnection contract. open creates the wrapped
 * connection, and every other method checks it for null, so after a failed or missing open the
 * setters do nothing and the getters return 0 or null.
 */
package com.renvozo.chaos.b;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;

public class HttpUrlConnection extends HttpConnection {

    /**
     * Null until open succeeds.
     */
    private HttpURLConnection connection;

    @Override
    public int getResponseCode() throws IOException {
        if (connection != null) {
            return connection.getResponseCode();
        } else {
            // 0 means no connection exists, which callers can tell apart from any real HTTP
            // status.
            return 0;
        }
    }

    @Override
    public void setConnectTimeout(int timeout) {
        if (connection != null) {
            connection.setConnectTimeout(timeout);
        }
    }

    @Override
    public void open(String url) {
        try {
            // openConnection only prepares the connection, and nothing is sent until a
            // response-side method is called. A malformed URL or an IO failure is printed and
            // leaves the connection null.
            connection = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setHeader(String key, String value) {
        if (connection != null) {
            connection.setRequestProperty(key, value);
        }
    }

    @Override
    public String getContentType() {
        if (connection != null) {
            return connection.getContentType();
        } else {
            return null;
        }
    }


    @Override
    public String getHeader(String key) {
        if (connection != null) {
            return connection.getHeaderField(key);
        } else {
            return null;
        }
    }

    @Override
    public void setReadTimeout(int timeout) {
        if (connection != null) {
            connection.setReadTimeout(timeout);
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (connection != null) {
            return connection.getInputStream();
        } else {
            return null;
        }
    }

    @Override
    public List<InetAddress> getAddresses() {
        // This implementation does not expose resolved addresses, so callers get null.
        return null;
    }

    @Override
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
