/*
 * Performs one HTTP request through a ConnectionFactory and returns an HttpResponse holding the
 * status code, the UTF-8 body text and the elapsed time. fetch hands connection setup and the
 * status fetch to connectAndSend, which returns null on any failure. fetch then streams the body
 * into memory and releases the stream and connection in a finally block. Failures are printed, not
 * thrown, so callers see them as a null body.
 */
package com.renvozo.chaos.b;

import com.renvozo.chaos.dispatch.model.HttpResponse;
import com.renvozo.chaos.util.ChaosLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Runs a request and reads the whole body into an HttpResponse.
 */
public class HttpLoader {

    /**
     * Elapsed time covers connecting, sending headers, fetching the status and reading the body,
     * and it is measured even when connecting fails.
     */
    public static HttpResponse fetch(ConnectionFactory factory, RequestParams requestParams) {
        HttpConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        long start;
        HttpResponse httpResponse = new HttpResponse();
        // The body starts as null, so a failed connect or read leaves it null instead of partly
        // filled.
        httpResponse.setBody(null);
        start = System.currentTimeMillis();
        connection = connectAndSend(requestParams, httpResponse, factory);
        if (connection != null) {
            baos = new ByteArrayOutputStream();
            try {
                inputStream = connection.getInputStream();
                int readLength;
                byte[] buffer = new byte[1024];
                // Reads in 1024-byte chunks until read returns -1 at end of stream; a null stream
                // would throw here and be caught below, leaving the body null.
                while (-1 != (readLength = inputStream.read(buffer))) {
                    baos.write(buffer, 0, readLength);
                    baos.flush();
                }
                // Decodes only after the whole body is buffered, so multi-byte UTF-8 characters
                // split across chunk boundaries still decode correctly.
                httpResponse.setBody(baos.toString("utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    baos.close();
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The int cast holds durations up to about 24.8 days in milliseconds.
        httpResponse.setElapsedTime((int) (System.currentTimeMillis() - start));
        return httpResponse;
    }

    /**
     * Opens the connection, applies timeouts and headers, then calls getResponseCode, which
     * triggers the request, and stores the code in result. Returns the live connection for
     * reading, or disconnects and returns null if any step throws.
     */
    private static HttpConnection connectAndSend(RequestParams requestParams, HttpResponse result, ConnectionFactory connectionFactory) {
        HttpConnection connection = null;
        try {
            connection = connectionFactory.createConnection();
            connection.open(requestParams.url);
            // Timeouts come after open because HttpUrlConnection ignores them until open has
            // created its underlying connection.
            connection.setConnectTimeout(requestParams.connectTimeout);
            connection.setReadTimeout(requestParams.readTimeout);
            ChaosLog.logDebug("http get: " + requestParams.readTimeout + " " + requestParams.connectTimeout);
            // The raw Map type is why each entry needs the unchecked cast below.
            Map headers = requestParams.headers;
            if (headers != null && !headers.isEmpty()) {
                for (Object entry : headers.entrySet()) {
                    Map.Entry<String, String> head = (Map.Entry<String, String>) entry;
                    connection.setHeader(head.getKey(), head.getValue());
                }
            }
            // Storing the code before the body is read keeps it even if reading fails later.
            result.setCode(connection.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
            // Null tells fetch to skip reading and only record the elapsed time.
            connection = null;
        }
        return connection;
    }

    public static class RequestParams {

        private String url;

        /**
         * Connect timeout in milliseconds, defaulting to 1000 ms.
         */
        private int connectTimeout = 1000;

        /**
         * Read timeout in milliseconds, defaulting to 1200 ms.
         */
        private int readTimeout = 1200;

        /**
         * Optional extra request headers; null or empty means connectAndSend adds none.
         */
        private Map<String, String> headers;

        public RequestParams(String url) {
            this.url = url;
        }

        public void setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
        }

        public void setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
        }
    }
}
