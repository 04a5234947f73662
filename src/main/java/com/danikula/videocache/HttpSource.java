/*
 * Wraps an HttpUrlSource behind the Source interface the slice cache uses, adding a RangeProvider
 * built on the source's request options. The cache learns the length through openAt. Each download
 * then connects at an offset and size, reads, and reports failures back through reportError.
 * Copies share the range provider and the listener but open their own connections.
 */
package com.danikula.videocache;

import com.renvozo.chaos.dispatch.model.Bitrate;

/**
 * The source the slice cache reads: an HttpUrlSource (through the dispatcher when enabled) with
 * the range each connection asks for. Each download thread reads through its own copy.
 */
public class HttpSource implements Source {

    /**
     * Hears the cache file's state: onProgress(fileSize, status) and the start of a download.
     */
    public interface Listener {
        void onProgress(int fileSize, int status);

        void onStart();
    }

    private final HttpUrlSource urlSource;
    private final RangeProvider rangeProvider;
    private Listener listener;

    public HttpSource(HttpUrlSource urlSource) {
        this.urlSource = urlSource;
        this.rangeProvider = new RangeProvider(urlSource.getOptions());
    }

    /**
     * A copy builds its own HttpUrlSource from the original's, so connections are not shared. The
     * RangeProvider and listener are shared, so every copy reads the same request options.
     */
    public HttpSource(HttpSource source) {
        this.urlSource = new HttpUrlSource(source.urlSource);
        this.rangeProvider = source.rangeProvider;
        this.listener = source.listener;
    }

    public Listener getListener() {
        return listener;
    }

    public void attachBitrate(Bitrate bitrate) {
        urlSource.setNetInfo(bitrate);
    }

    /**
     * Sets the shared options' max length to 0. RangeProvider reads those same options, so every
     * copy sees the change.
     */
    public void resetRanges() {
        urlSource.getOptions().setMaxLength(0);
    }

    public RangeProvider getRangeProvider() {
        return rangeProvider;
    }

    /**
     * Learns the length with a first request of the given size; with rangeSupport its connection
     * is kept for the first read.
     */
    public void openAt(int size, boolean rangeSupport) throws ProxyCacheException {
        urlSource.fetchContentInfo(size, rangeSupport);
    }

    @Override
    public int getLength() throws ProxyCacheException {
        return urlSource.getLength();
    }

    public String getMime() throws ProxyCacheException {
        return urlSource.getMime();
    }

    public void connect(int offset, int size) throws ProxyCacheException {
        urlSource.open(offset, size);
    }

    public int read(int offset, byte[] buffer, int count) throws ProxyCacheException {
        return urlSource.read(offset, buffer, count);
    }

    public void reportError(Exception e, int offset, int requestType) throws ProxyCacheException {
        urlSource.onError(e, offset, requestType);
    }

    /**
     * Availability here means only that the url source supports range requests.
     */
    public boolean isAvailable() {
        return urlSource.isSupportRange();
    }

    public void close() throws ProxyCacheException {
        urlSource.close();
    }

    public String getUrl() {
        return urlSource.getUrl();
    }
}
