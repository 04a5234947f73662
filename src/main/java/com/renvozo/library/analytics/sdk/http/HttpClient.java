/*
 * Runs one HTTP request over an already opened HttpURLConnection and reports the outcome as an
 * HttpResponse instead of throwing. Subclasses open the connection, record any setup error on a
 * fresh HttpResponse, and then pass both to execute. execute configures the connection, retries
 * the connect with growing timeouts, writes an optional body, reads the whole reply and records
 * the status and error codes.
 */
package com.renvozo.library.analytics.sdk.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import com.renvozo.library.analytics.sdk.deviceinfo.IoUtil;

public abstract class HttpClient {

    /**
     * Fields are package-private so the clients in this package fill them directly. errorCode is 0
     * on success, 1 for an unexpected exception, 2 for an I/O failure, 3 when every connect
     * attempt timed out and 4 for a timeout after connecting; statusCode is -1 on every failure.
     */
    public static class HttpResponse {
        int statusCode;
        int errorCode;
        boolean connected;
        byte[] body;

        public int getErrorCode() {
            return errorCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public byte[] getBody() {
            return body;
        }

        public boolean isConnected() {
            return connected;
        }

        @Override
        public String toString() {
            return "HttpResponse{" +
                    "code=" + statusCode +
                    ", body=" + Arrays.toString(body) +
                    '}';
        }
    }

    protected int connectTimeout;
    protected int readTimeout;
    protected int retryCount;

    /**
     * Timeouts are in milliseconds: 10 s for the first connect attempt, 10 s for reads, and 3
     * connect attempts.
     */
    public HttpClient() {
        this(10 * 1000, 10 * 1000, 3);
    }

    public HttpClient(int connectTimeout, int readTimeout, int retryCount) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.retryCount = retryCount;
    }

    public abstract HttpResponse get(@NonNull String url);

    protected HttpResponse execute(String method, HttpResponse response,
                                   HttpURLConnection connection, @Nullable byte[] data) {
        DataOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream bytes = null;
        try {
            connection.setRequestMethod(method);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setReadTimeout(readTimeout);

            if (data != null) {
                connection.setDoOutput(true);
            }

            // With the defaults, the attempts wait 10 s, 20 s and 30 s. Only a connect timeout is
            // retried; any other IOException goes straight to the outer handler as errorCode 2.
            for (int i = 0; i < retryCount; ++i) {
                try {
                    connection.setConnectTimeout(connectTimeout * (i + 1)); // timeout grows with each attempt
                    connection.connect();
                    break;
                } catch (SocketTimeoutException e) {
                    if (i == retryCount - 1) {
                        response.statusCode = -1;
                        response.errorCode = 3;
                        return response;
                    }
                }
            }
            response.connected = true;

            if (data != null) {
                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.write(data);
                outputStream.close();
            }

            bytes = new ByteArrayOutputStream();
            inputStream = new BufferedInputStream(connection.getInputStream());
            final byte[] buffer = new byte[64];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }

            // The status is read only after the body has been read in full. A status of 400 or
            // more makes getInputStream throw, so such replies end in the IOException branch with
            // statusCode -1 and no body.
            response.statusCode = connection.getResponseCode();
            response.errorCode = 0;
            response.body = bytes.toByteArray();
        } catch (SocketTimeoutException e) {
            response.statusCode = -1;
            response.errorCode = 4;
        } catch (IOException e) {
            response.statusCode = -1;
            response.errorCode = 2;
        } catch (Exception e) {
            response.statusCode = -1;
            response.errorCode = 1;
        } finally {
            IoUtil.close(inputStream, outputStream, bytes);
        }
        return response;
    }

    public abstract HttpResponse post(@NonNull String url, @Nullable byte[] data);

}
