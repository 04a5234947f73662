/*
 * HTTPS client that gives an HttpsURLConnection a freshly built TLS socket factory and then
 * delegates to HttpClient.execute. A failure while opening the connection or building the TLS
 * context is recorded on the response, and the request is skipped, so isConnected stays false.
 */
package com.renvozo.library.analytics.sdk.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

class HttpsConnectionClient extends HttpClient {

    @VisibleForTesting
    private HttpsURLConnection connection;

    /**
     * Builds a new SSLContext for every request. I/O failures map to errorCode 2 and TLS setup
     * failures to errorCode 1, both with statusCode -1.
     */
    @Nullable
    private HttpsURLConnection prepareConnection(String url, HttpResponse response) {
        try {
            HttpsURLConnection connection = this.connection != null
                    ? this.connection
                    : openHttpsConnection(url);
            SSLContext sslContext = createSslContext();
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            return connection;
        } catch (IOException e) {
            response.statusCode = -1;
            response.errorCode = 2;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            response.statusCode = -1;
            response.errorCode = 1;
        }
        return null;
    }

    @Override
    public HttpResponse get(@NonNull String url) {
        HttpResponse response = new HttpResponse();
        HttpsURLConnection connection = prepareConnection(url, response);
        if (connection != null) {
            response = execute("GET", response, connection, null);
        }
        return response;
    }

    @Override
    public HttpResponse post(@NonNull String url, byte[] data) {
        HttpResponse response = new HttpResponse();
        HttpsURLConnection connection = prepareConnection(url, response);
        if (connection != null) {
            response = execute("POST", response, connection, data);
        }
        return response;
    }

    @NonNull
    SSLContext createSslContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        return context;
    }

    /**
     * The cast holds only when url uses the https scheme. This method and createSslContext are
     * package-private, so a subclass in this package can replace them.
     */
    HttpsURLConnection openHttpsConnection(String url) throws IOException {
        return (HttpsURLConnection)new URL(url).openConnection();
    }
}
