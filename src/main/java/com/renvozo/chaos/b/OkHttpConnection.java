/*
 * Adapts an OkHttp-based client to HttpConnection by building the request and the client config
 * lazily, then running the call once, the first time the response code or body stream is asked
 * for. When it is given a delegate resolver, it registers itself as the config's Dns, so that it
 * can record resolved addresses for getAddresses. disconnect cancels the request and closes the
 * response, so the object can be opened again.
 */
package com.renvozo.chaos.b;

import com.renvozo.http.HttpConfig;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;
import okhttp3.Response;

public class OkHttpConnection extends HttpConnection implements Dns {

    private HttpRequest request;

    private HttpResponse response;

    /**
     * Created on the first timeout setter through getClient; if no timeout is set it stays null,
     * and execute passes null.
     */
    private HttpConfig dnsResolver = null;

    private Dns dns;

    /**
     * Addresses from the last lookup; null before any lookup and when there is no delegate.
     */
    private List<InetAddress> addresses;

    public OkHttpConnection(Dns dns) {
        this.dns = dns;
    }

    /**
     * Builds the config once and reuses it, and registers this object as the Dns only when a
     * delegate exists.
     */
    private HttpConfig getClient() {
        if (dnsResolver == null) {
            dnsResolver = new HttpConfig();
            if (dns != null) {
                dnsResolver.setDns(this);
            }
        }
        return dnsResolver;
    }

    /**
     * Runs the call at most once per open and caches the result. An IOException goes to the
     * caller, while any other exception is printed and leaves response null, so the next call
     * tries again.
     */
    private HttpResponse execute() throws IOException {
        if (response == null) {
            try {
                response = HttpManager.getInstance().execute(request, dnsResolver);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    @Override
    public int getResponseCode() throws IOException {
        execute();
        // Returns 0 when the call failed without an IOException.
        return response != null ? response.getCode() : 0;
    }

    @Override
    public void setConnectTimeout(int timeout) {
        getClient().setConnectTimeout(timeout);
    }

    @Override
    public void open(String url) {
        request = new HttpRequest();
        request.setUrl(url);
    }

    @Override
    public void setHeader(String key, String value) {
        if (request != null) {
            request.addHeader(key, value);
        }
    }

    @Override
    public String getContentType() {
        // Reads the response headers, so it returns null until getResponseCode or getInputStream
        // has run the call.
        return getHeader("Content-Type");
    }


    @Override
    public String getHeader(String key) {
        return response != null ? response.getHeader(key) : null;
    }

    @Override
    public void setReadTimeout(int timeout) {
        getClient().setReadTimeout(timeout);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        execute();
        return response != null ? response.getStream() : null;
    }

    @Override
    public List<InetAddress> getAddresses() {
        return addresses;
    }

    @Override
    public void disconnect() {
        if (request != null) {
            request.cancel();
        }
        if (response != null) {
            Response res = response.getResponse();
            if (res != null) {
                res.close();
            }
        }
        // Clearing both lets a later open start fresh, while the client config and recorded
        // addresses are kept.
        request = null;
        response = null;
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        if (dns != null) {
            addresses = dns.lookup(host);
        }
        return addresses;
    }
}
