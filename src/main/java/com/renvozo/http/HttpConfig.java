/*
 * Holds per-request client settings that HttpManager.buildClient copies onto a client builder:
 * three timeouts in milliseconds, a DNS resolver and a flag that switches to a custom SSL setup.
 */
package com.renvozo.http;

import okhttp3.Dns;

public final class HttpConfig {
    /**
     * Each default is 60 * 1000 = 60,000 ms. These are mutable statics, and HttpManager's
     * constructor reads them once, so changing them later only affects new HttpConfig objects and
     * clients built afterwards.
     */
    public static long DEFAULT_CONNECT_TIMEOUT = 60 * 1000L;
    public static long DEFAULT_READ_TIMEOUT = 60 * 1000L;
    public static long DEFAULT_WRITE_TIMEOUT = 60 * 1000L;
    private long connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private long readTimeout = DEFAULT_READ_TIMEOUT;
    private long writeTimeout = DEFAULT_WRITE_TIMEOUT;
    /**
     * When true, buildClient installs its own SSLContext and hostname verifier on the derived
     * client.
     */
    private boolean trustAllSsl = false;
    /**
     * Null means buildClient falls back to Dns.SYSTEM.
     */
    private Dns mDns = null;

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setDns(Dns dns) {
        mDns = dns;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public void setTrustAllSsl(boolean trustAllSsl) {
        this.trustAllSsl = trustAllSsl;
    }

    public boolean isTrustAllSsl() {
        return trustAllSsl;
    }

    public Dns getDns() {
        return mDns;
    }
}
