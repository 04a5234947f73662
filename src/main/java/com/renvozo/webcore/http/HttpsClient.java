/*
 * Performs one HTTPS request per execute call over HttpsURLConnection. openConnection builds the
 * URL, with an encoded query for GET, and sets timeouts, method, redirects and proxy; then headers
 * are added, a form body is written for POST, and the response is read as text. The status from
 * the last successful read stays in a field, shared across calls on one instance. The connection
 * is disconnected in finally and a caught exception is rethrown.
 */
package com.renvozo.webcore.http;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpsClient extends HttpClient {
    /**
     * Holds 404 until a response is read successfully and is not reset between calls.
     */
    private int statusCode = 404;

    /**
     * read response from InputStream of http connection.
     */
    private String readResponse(HttpURLConnection connection) throws Exception {
        Exception ex = null;
        BufferedReader reader = null;
        StringBuilder s = new StringBuilder();
        try {
            InputStream inputStream = connection.getInputStream();
            // Runs after getInputStream, which throws for HTTP error statuses, so statusCode
            // changes only when the body is readable and otherwise keeps its previous value.
            statusCode = connection.getResponseCode();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so a body of "a\nb" comes back as "ab".
                s.append(line);
            }
        } catch (Exception e) {
            ex = e;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        // The caught exception is rethrown only after the reader is closed; if close itself
        // throws, that exception propagates instead.
        if (ex != null) {
            throw ex;
        }
        return s.toString();
    }

    private void writeBody(URLConnection connection, HttpRequest request) throws Exception {
        // Only POST, in any letter case, with a non-null params map writes a body; other methods
        // send none.
        if (!request.method.equalsIgnoreCase("POST")
                || request.params == null) {
            return;
        }
        Exception ex = null;
        OutputStream outputStream = null;
        connection.setDoOutput(true);
        try {
            outputStream = connection.getOutputStream();
            Iterator<Map.Entry<String, String>> it = request.params.entrySet().iterator();
            String paramsStr = "";
            while (it.hasNext()) {
                Map.Entry<String, String> each = it.next();
                // Keys and values are URL encoded as UTF-8. Example: {a=1, b=2}
                // gives "a=1&b=2&".
                paramsStr += encode(each.getKey()) + "=" + encode(each.getValue()) + "&";
            }
            // Empty params leave paramsStr empty so nothing is written; otherwise the trailing '&'
            // is cut. getBytes uses the platform default charset.
            if (!paramsStr.isEmpty()) {
                outputStream.write(paramsStr.substring(0, paramsStr.length() - 1).getBytes());
            }
        } catch (Exception e) {
            ex = e;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
        if (ex != null) {
            throw ex;
        }
    }

    private static String encode(String s) {
        // String.valueOf turns a null key or value into the text "null" before encoding.
        return Uri.encode(String.valueOf(s));
    }

    private void addHeaders(URLConnection connection, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> each : headers.entrySet()) {
                connection.addRequestProperty(each.getKey(), each.getValue());
            }
        }
    }

    private HttpsURLConnection openConnection(HttpRequest req) throws Exception {
        URL url = new URL(buildUrl(req));
        // The cast needs an https URL; a plain http URL yields a connection that is not
        // HttpsURLConnection, and the cast throws ClassCastException.
        HttpsURLConnection urlC = (HttpsURLConnection) url.openConnection(resolveProxy(req));
        urlC.setUseCaches(false);
        urlC.setReadTimeout(req.readTimeout);
        urlC.setConnectTimeout(req.connectTimeout);
        urlC.setRequestMethod(req.method);
        urlC.setInstanceFollowRedirects(true);
        return urlC;
    }

    private Proxy systemProxy() {
        Proxy p = null;
        // Uses the https.proxyHost and https.proxyPort system properties; unless both are
        // non-empty, NO_PROXY is returned. A non-numeric port throws NumberFormatException.
        String proxyHost = System.getProperty("https.proxyHost", "");
        if (!TextUtils.isEmpty(proxyHost)) {
            String proxyPort = System.getProperty("https.proxyPort", "");
            if (!TextUtils.isEmpty(proxyPort)) {
                p = new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxyHost, Integer.valueOf(proxyPort)));
            }
        }
        if (p == null) {
            p = Proxy.NO_PROXY;
        }
        return p;
    }

    private Proxy resolveProxy(HttpRequest req) {
        if (req.proxy == null) {
            return systemProxy();
        }
        return req.proxy;
    }

    private String buildUrl(HttpRequest req) {
        String urlFull = req.url;
        // Same shape as HttpRequest.getFullUrl but with keys and values encoded, so {q=a b} gives
        // "?q=a%20b".
        if (req.method.equals("GET") && req.params != null) {
            String paramStr = urlFull + "?";
            for (Map.Entry<String, String> each : req.params.entrySet()) {
                paramStr += encode(each.getKey()) + "=" + encode(each.getValue()) + "&";
            }
            // drops the trailing '&', or the lone '?' when there are no params
            urlFull = paramStr.substring(0, paramStr.length() - 1);
        }
        return urlFull;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String execute(HttpRequest request) throws Exception {
        HttpsURLConnection connection = null;
        Exception ex = null;
        String response = "";
        try {
            connection = openConnection(request);
            addHeaders(connection, request.headers);
            writeBody(connection, request);
            // connect() does nothing if writeBody's getOutputStream already opened the connection;
            // headers must be set before either.
            connection.connect();
            response = readResponse(connection);
        } catch (Exception e) {
            ex = e;
            // Only the message is logged here; the full exception is rethrown after disconnect.
            Log.e("HttpsClient", "execute fail! " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (ex != null) {
            throw ex;
        }
        return response;
    }
}
