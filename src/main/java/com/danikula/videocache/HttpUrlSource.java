/*
 * Streams one HTTP resource for the proxy cache and keeps its length and MIME type in a SourceInfo
 * that is persisted through SourceInfoStorage. Callers open(offset, span), call read repeatedly,
 * then close; getLength and getMime call fetchContentInfo when the stored info lacks those values.
 * openConnection may ask a UrlDispatcher for the URL, Host header and timeouts, follows up to five
 * redirects and reports each request to a StatReporter. I/O failures in open, read and
 * fetchContentInfo go through onError, which either moves the dispatcher to another index or
 * throws a retry or failure exception. dispatchResult is shared state: openConnection sets it, and
 * fetchContentInfo and close clear it.
 */
package com.danikula.videocache;

import android.text.TextUtils;

import com.danikula.videocache.storage.SourceInfoStorage;
import com.renvozo.chaos.ChaosManager;
import com.renvozo.chaos.dispatch.DispatchResult;
import com.renvozo.chaos.dispatch.UrlDispatcher;
import com.renvozo.chaos.dispatch.model.Bitrate;
import com.renvozo.chaos.strategy.FilterManager;
import com.renvozo.chaos.b.ConnectionFactory;
import com.renvozo.chaos.b.HttpConnection;
import com.renvozo.chaos.playback.stats.StatReporter;
import com.renvozo.chaos.util.ChaosLog;
import com.renvozo.chaos.util.UrlUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.util.Map;

public class HttpUrlSource implements Source {
    private final SourceInfoStorage cache;
    private SourceInfo sourceInfo;
    private ConnectionFactory connectionFactory;
    private HttpConnection connection;
    private Bitrate netInfo;
    private RequestOptions options;
    private RetryPolicy retryPolicy;
    private DispatchResult dispatchResult;
    private StatReporter statListener;
    private InputStream inputStream;

    /**
     * The copy shares info, storage, factory, netInfo, options and retry policy with the given
     * source. Its connection, stream, dispatch result and stat listener start empty, so the copy
     * opens its own connection.
     */
    public HttpUrlSource(HttpUrlSource source) {
        this.sourceInfo = source.sourceInfo;
        this.cache = source.cache;
        this.connectionFactory = source.connectionFactory;
        this.netInfo = source.netInfo;
        this.options = source.getOptions();
        this.retryPolicy = source.getRetryPolicy();

        if (sourceInfo != null) {
            ChaosLog.logDebug("new urlSource " + (options.getDispatcher() != null) + " " + sourceInfo.url);
        }
    }

    /**
     * Reuses the stored entry for the derived key when there is one. Otherwise Integer.MIN_VALUE
     * marks the length as unknown, which getLength keeps fetching until it is resolved. options
     * must be non-null because it is dereferenced here.
     */
    public HttpUrlSource(String url, SourceInfoStorage cache, ConnectionFactory connectionFactory, RequestOptions options) {
        this.cache = Preconditions.requireNonNull(cache);
        this.connectionFactory = Preconditions.requireNonNull(connectionFactory);
        String key = SourceInfo.buildCacheKey(url);
        SourceInfo sourceInfo = cache.get(key);
        this.sourceInfo = sourceInfo == null ? new SourceInfo(key, url, Integer.MIN_VALUE, ProxyCacheUtils.getMimeType(url)) : sourceInfo;

        // The key can match different URLs, so the stored URL is replaced by the one passed in.
        this.sourceInfo.url = url;
        this.options = options;
        boolean enable = options.isDispatchEnabled();
        if (enable) {
            options.initDispatcher(url);
        }
        this.retryPolicy = new RetryPolicy();

        ChaosLog.logDebug("new urlSource " + enable + " " + url + " " + this.sourceInfo.url);
    }

    /**
     * Takes the number after the first '/'. For example, "bytes 0-1/12345" gives 12345. It returns
     * -1 for a null or empty header, for a missing slash or a slash at index 0, and for a
     * non-numeric total such as "*", since that parse exception is caught.
     */
    private int parseTotalLength(String range) {
        try {
            if (!TextUtils.isEmpty(range)) {
                int indexOf = range.indexOf('/');
                if (indexOf > 0) {
                    indexOf++;
                    int length = Integer.valueOf(range.substring(indexOf));
                    return length;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    private HttpConnection openConnection(int offset, int timeout, int connectionTimeout) throws IOException, ProxyCacheException {
        HttpConnection connection = connectionFactory.createConnection();
        boolean redirected;
        int readTimeOut = getReadTimeout();
        String url = sourceInfo.url;
        int redirectCount = 0;
        String host = null;
        // A dispatch result supplies the URL and Host header, and its timeouts replace the
        // defaults only when they are positive.
        UrlDispatcher dispatcher = options.getDispatcher();
        if (dispatcher != null) {
            dispatchResult = dispatcher.dispatch(connectionFactory, getStatListener(), netInfo);
            url = dispatchResult.getUrl();
            if (url == null) {
                throw new DispatchFailedException("url is null , dispatch failed");
            }
            host = dispatchResult.getHost();
            if (dispatchResult.getReadTimeout() > 0) {
                readTimeOut = dispatchResult.getReadTimeout();
            }

            if (dispatchResult.getConnectTimeout() > 0) {
                connectionTimeout = dispatchResult.getConnectTimeout();
            }
        }

        do {
            ChaosLog.logDebug("Open connection " + (offset > 0 ? " with offset " + offset : "") + " to " + url);
            long start = System.currentTimeMillis();
            connection.open(url);
            // The timeout argument is a byte span, not a time. The closed end offset+span is added
            // only when the length is unknown or the end falls before it. For example, offset 0
            // and span 1 give "bytes=0-1". Offset 450 and span 100 with a known length of 500 give
            // the open-ended "bytes=450-". A span of 0 always gives "bytes=offset-".
            if (offset >= 0) {
                String range = "bytes=" + offset + "-";
                if (timeout > 0) {
                    if (sourceInfo.length == Integer.MIN_VALUE || offset + timeout < sourceInfo.length) {
                        range += (offset + timeout);
                    }
                }

                connection.setHeader("Range", range);
                ChaosLog.logDebug("Open connection range " + range);

            }
            Map<String, String> headers = options.getHeaders();
            if (headers != null) {
                connection.setHeaders(headers);
            }
            if (!TextUtils.isEmpty(host)) {
                connection.setHeader("Host", host);
            }
            if (readTimeOut > 0) {
                connection.setReadTimeout(readTimeOut);
            }
            if (connectionTimeout > 0) {
                connection.setConnectTimeout(connectionTimeout);
            }
            int code;
            try {
                code = connection.getResponseCode();
            } catch (Throwable e) {
                if (getStatListener() != null) {
                    getStatListener().onRequestComplete(url, connection.getAddresses(), offset, connection.getHeader("CDN"), 0, System.currentTimeMillis() - start);
                }
                throw e;
            }
            if (getStatListener() != null) {
                getStatListener().onRequestComplete(url, connection.getAddresses(), offset, connection.getHeader("CDN"), code, System.currentTimeMillis() - start);
            }

            // 301, 302 and 303 are followed by hand. Location becomes the next URL and the loop
            // reopens through the same connection object.
            redirected = code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_SEE_OTHER;

            ChaosLog.logDebug("onResponse " + url + " " + code + " " + (dispatcher != null));
            if (redirected) {
                url = connection.getHeader("Location");
                redirectCount++;
                connection.disconnect();
            }
            // The sixth redirect fails. onError runs first, and if it throws, its exception
            // propagates instead of this one.
            if (redirectCount > 5) {
                String msg = "Too many redirects: " + redirectCount + "";
                DispatchRetryException exception = new DispatchRetryException(msg);
                onError(exception, offset, 0);
                throw exception;
            }
            // Any final status other than 200 or 206 fails. 403 gets its own type so that onError
            // and fetchContentInfo can renew the dispatcher or mark the index.
            if (!redirected && code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw new HttpForbiddenException();
                }
                throw new IOException("open failed");
            }
        } while (redirected);
        // netInfo must have been set through setNetInfo. It is filled from the dispatch bitrate
        // only while its bitrate is still -1, so the first successful dispatch wins.
        if (netInfo.bitrate == -1 && dispatchResult != null && dispatchResult.getBitrateInfo() != null) {
            netInfo.bitrate = dispatchResult.getBitrateInfo().bitrate;
            netInfo.index = dispatchResult.getBitrateInfo().index;
            netInfo.path = UrlUtils.getUriPath(dispatchResult.getUrl());
            ChaosLog.logDebug("Connection opened " + netInfo.index + " " + netInfo.bitrate + " " + netInfo.path);
        }
        return connection;

    }

    /**
     * Uses the configured connect timeout, falling back to 3000 ms when the configured value is
     * zero or negative.
     */
    private int getConnectTimeout() {
        int timeOut = (int) FilterManager.getInstance().getConnectTimeout(false, 0);
        if (timeOut <= 0) {
            timeOut = 3000;
        }
        return timeOut;
    }

    /**
     * Uses the configured read timeout, falling back to 5000 ms when the configured value is zero
     * or negative.
     */
    private int getReadTimeout() {
        int timeOut = (int) FilterManager.getInstance().getReadTimeout(false, 0);
        if (timeOut <= 0) {
            timeOut = 5000;
        }
        return timeOut;
    }

    /**
     * Makes up to ten "bytes=0-1" probes while the length is unknown. fetchContentInfo logs and
     * swallows most I/O errors, so each failed probe simply loops, but a 403 or an exception from
     * onError ends the loop at once.
     */
    @Override
    public synchronized int getLength() throws ProxyCacheException {
        int count = 0;
        while (sourceInfo.length == Integer.MIN_VALUE && count < 10) {
            fetchContentInfo(1, false);
            count++;
        }
        if (sourceInfo.length == Integer.MIN_VALUE) {
            ChaosLog.logError("fetchContentInfo failed");
            throw new ProxyCacheException("error fetchContentInfo");
        }
        return sourceInfo.length;
    }

    /**
     * offset is used only for error reporting. Bytes always land at buffer index 0, and the
     * stream's -1 at end of data is returned unchanged. When a dispatch index is active, each
     * timed read feeds reportStats, and a false result aborts the read as too slow.
     */
    public int read(int offset, byte[] buffer, int count) throws ProxyCacheException {
        if (inputStream == null) {
            throw new ProxyCacheException("Error reading data from " + sourceInfo.url + ": connection is absent!");
        }
        try {
            UrlDispatcher dispatcher = options.getDispatcher();
            long start = System.currentTimeMillis();
            int readCount = inputStream.read(buffer, 0, count);
            long duration = System.currentTimeMillis() - start;
            if (readCount > 0 && dispatcher != null && dispatchResult != null && dispatchResult.getIndex() >= 0) {
                if (!dispatcher.reportStats(dispatchResult, readCount, duration)) {
                    throw new ProxyCacheException("Error reading data from " + sourceInfo.url + ", low network speed!");
                }
            }
            if (getStatListener() != null && readCount > 0) {
                getStatListener().onDataReceived(readCount, duration);
            }
            return readCount;
        } catch (InterruptedIOException e) {
            onError(e, offset, 1);
            throw new DispatchRetryException("Reading source " + sourceInfo.url + " is interrupted", e);
        } catch (IOException e) {
            onError(e, offset, 1);
            throw new DispatchRetryException("Error reading data from " + sourceInfo.url, e);
        }

    }

    /**
     * Reuses a connection that fetchContentInfo left with the retry policy for this offset, and
     * otherwise opens a new one. The timeout argument is passed on as a range span. The rebuilt
     * SourceInfo keeps the known length, takes the response's MIME type and is stored again.
     */
    public void open(int offset, int timeout) throws ProxyCacheException {
        try {
            boolean needConnect = true;
            if (retryPolicy.isEnabled()) {
                connection = retryPolicy.acquireConnection(offset);
                if (connection != null) {
                    needConnect = false;
                }
            }
            if (needConnect) {
                connection = openConnection(offset, timeout, getConnectTimeout());
            }
            String mime = connection.getContentType();
            inputStream = new BufferedInputStream(connection.getInputStream(), 8192);
            this.sourceInfo = new SourceInfo(sourceInfo.key, sourceInfo.url, sourceInfo.length, mime);
            this.cache.put(sourceInfo.key, sourceInfo);

        } catch (IOException e) {
            String msg = "Error opening connection for " + sourceInfo.url + " with offset " + offset;
            onError(e, offset, 0);
            throw new DispatchRetryException(msg, e);
        }

    }

    /**
     * offset is the end of the probe range from byte 0. For example, 1 requests "bytes=0-1", so a
     * reply of "Content-Range: bytes 0-1/N" yields N. A server that ignores the range and answers
     * 200 without Content-Range falls back to Content-Length. The info is updated only when both a
     * positive length and a MIME type are found.
     */
    public void fetchContentInfo(int offset, boolean rangeSupport) throws ProxyCacheException {
        ChaosLog.logDebug("Read content info from " + sourceInfo.url);
        HttpConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            urlConnection = openConnection(0, offset, getConnectTimeout());
            String mediaLenStr = urlConnection.getHeader("Content-Range");
            int length = parseTotalLength(mediaLenStr);
            String contentLength = urlConnection.getHeader("Content-Length");
            if (TextUtils.isEmpty(mediaLenStr) && !TextUtils.isEmpty(contentLength)
                    && urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // a full 200 response carries the total length in Content-Length
                try {
                    length = Integer.parseInt(contentLength.trim());
                } catch (NumberFormatException e) {
                    length = -1;
                }
            }
            String mime = urlConnection.getContentType();
            if (rangeSupport) {
                // the retry policy keeps the open connection for a later open()
                retryPolicy.keepConnection(urlConnection);
            } else {
                // Without range reuse, one read of up to offset+1 bytes is made and any error from
                // it is ignored, before the connection is closed in finally.
                inputStream = urlConnection.getInputStream();
                try {
                    byte[] buf = new byte[offset + 1];
                    inputStream.read(buf);
                } catch (IOException e) {
                }
            }

            ChaosLog.logDebug("fetchContentInfo " + length + " " + mime);
            if (length > 0 && !TextUtils.isEmpty(mime)) {
                sourceInfo = new SourceInfo(sourceInfo.key, sourceInfo.url, length, mime);
                cache.put(sourceInfo.key, sourceInfo);
            }

            ChaosLog.logDebug("Source info fetched: " + sourceInfo);
        } catch (IOException e) {
            String msg = "Error fetching info from " + sourceInfo.url;
            onError(e, 0, 0);
            if (e instanceof HttpForbiddenException) {
                throw new DispatchRetryException("dispatch retry");
            }
            ChaosLog.logDebugException(msg, e);
        } finally {
            // The dispatch result is always cleared here. The connection stays open only when it
            // was handed to an enabled retry policy.
            dispatchResult = null;
            if (!(rangeSupport && retryPolicy.isEnabled())) {
                ProxyCacheUtils.closeQuietly(inputStream);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
    }

    public void setNetInfo(Bitrate netInfo) {
        this.netInfo = netInfo;
    }

    /**
     * requestType is 0 for opening and 1 for reading, and it is raised to 3 for a 403. Without a
     * dispatcher, a 403 tries a one-time renewal and asks the caller to retry if that succeeds.
     * The method returns normally only after selecting another index, or when the network is
     * unavailable and there is an active dispatch index.
     */
    public void onError(Exception e, int offset, int requestType) throws DispatchFailedException, DispatchRetryException {
        if (e != null && getStatListener() != null) {
            getStatListener().recordStatusCode(offset, e.getClass().getName());
        }
        int errorType = requestType;
        String errorMsg = "Source Read failed";
        UrlDispatcher dispatcher = options.getDispatcher();
        if (dispatcher == null && e instanceof HttpForbiddenException) {
            if (options.renewDispatcher(sourceInfo.url) != null) {
                throw new DispatchRetryException("renew success, retry");
            }
        }
        if (dispatcher == null || dispatchResult == null) {
            throw new DispatchFailedException(errorMsg);
        }

        if (dispatchResult.getIndex() < 0) {
            throw new DispatchFailedException("Dispatch failed");
        }
        if (connectionFactory.isNetworkAvailable()) {
            if (e instanceof HttpForbiddenException) {
                errorType = 3;
            }
            dispatcher.selectIndex(dispatchResult, errorType);
        }

    }

    /**
     * Clears the dispatch result and disconnects. Runtime errors from disconnect are logged and
     * not thrown.
     */
    public void close() throws ProxyCacheException {
        if (connection != null) {
            dispatchResult = null;
            try {
                connection.disconnect();
            } catch (NullPointerException | IllegalArgumentException e) {
                ChaosLog.logError("Wait... but why? WTF!? " + e);
            }
        }
    }

    /**
     * Fetches only when the MIME type is empty, and the result can still be empty if that fetch
     * failed.
     */
    public synchronized String getMime() throws ProxyCacheException {
        if (TextUtils.isEmpty(sourceInfo.mime)) {
            fetchContentInfo(1, false);
        }
        return sourceInfo.mime;
    }

    public String getUrl() {
        return sourceInfo.url;
    }

    /**
     * Ranges are treated as supported whenever the factory reports a network.
     */
    public boolean isSupportRange() {
        return connectionFactory.isNetworkAvailable();
    }

    /**
     * Looked up lazily by URL. A null session is looked up again on each call.
     */
    public StatReporter getStatListener() {
        if (statListener == null) {
            statListener = ChaosManager.getInstance().getSession(sourceInfo.url);
        }
        return statListener;
    }

    /**
     * Marks the length unknown and drops the stored entry, so the next getLength fetches it again.
     */
    public void resetLength() {
        ChaosLog.logDebug("Reset source info Length " + sourceInfo.length);
        if (sourceInfo.length != Integer.MIN_VALUE) {
            sourceInfo.length = Integer.MIN_VALUE;
            cache.remove(sourceInfo.key);
        }
    }

    public RequestOptions getOptions() {
        return options;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    @Override
    public String toString() {
        return "HttpUrlSource{" +
                "sourceInfo='" + sourceInfo + '}';
    }
}
