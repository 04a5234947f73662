/*
 * Runs a loopback HTTP server that answers the player's requests for a video from a disk cache,
 * filling that cache from the network as it goes. getProxyUrl gives the player either a file url
 * for a finished video or a proxy url carrying the encoded source url. Each accepted socket is
 * parsed for its path and Range start and passed to serve. serve finds or creates the one Client
 * for that video, shared by every request and preload, and copies bytes out slice by slice as
 * downloads make them available. Clients relay progress to registered listeners, and a completed
 * video triggers trimming of the cache directory.
 */
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.slice.DataSlice;
import com.danikula.videocache.slice.FileCompleteListener;
import com.danikula.videocache.slice.ProxyFileCache;
import com.danikula.videocache.storage.SourceInfoStorage;
import com.renvozo.chaos.ChaosManager;
import com.renvozo.chaos.b.ConnectionFactory;
import com.renvozo.chaos.b.HttpUrlConnectionFactory;
import com.renvozo.chaos.util.ChaosLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The local caching proxy the player reads through: an HTTP server on 127.0.0.1 that serves each
 * video (a byte range of it) from its slice cache on disk, filling the cache from the source. A
 * url starting with "MTDT://" is fetched through the chaos dispatcher.
 */
public class HttpProxyCacheServer {
    /**
     * Urls with this prefix get a dispatch-enabled RequestOptions. Everywhere else the prefix is
     * stripped, so a prefixed url and its bare form share one Client, one listener list and one
     * cache file.
     */
    private static final String DISPATCH_PREFIX = "MTDT://";
    /**
     * Captures the start of a "Range: bytes=N-" header. The digits may be empty, as in
     * "bytes=-500". Any end of range is ignored, so every answer runs to the end of the video.
     */
    private static final Pattern RANGE = Pattern.compile("[R,r]ange:\\s*bytes=(\\d*)-");

    private final File cacheRoot;
    private final long maxCacheSize;
    private final ServerSocket serverSocket;
    private final int port;
    /**
     * A cached pool that runs the accept loop and one task per connection; shutdownNow interrupts
     * them all.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SourceInfoStorage sourceInfoStorage = new SourceInfoStorage();
    /**
     * Keyed by the url without the dispatch prefix. Each video's Client stays here until
     * shutdownClient removes it.
     */
    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    /**
     * Uses the same stripped key as clients; copy-on-write lists can be iterated while listeners
     * are added or removed.
     */
    private final Map<String, CopyOnWriteArrayList<CacheListener>> listeners = new ConcurrentHashMap<>();

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.maxCacheSize = builder.maxCacheSize;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        port = serverSocket.getLocalPort();
        // The accept loop runs on the pool, so construction returns at once. The port is already
        // known, so getProxyUrl works immediately.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
    }

    /**
     * The url the player opens for a video: the proxy's, or a file url when it is fully cached.
     */
    public String getProxyUrl(String url) {
        // A file existing under the video's cache name counts as fully cached, so the player reads
        // it directly and skips the proxy.
        File file = getCacheFile(url);
        if (file.exists()) {
            return android.net.Uri.fromFile(file).toString();
        }
        try {
            // The whole source url, prefix included, is percent-encoded into the path. handle
            // decodes it back, so serve still sees the prefix and the Client can enable dispatch.
            return "http://127.0.0.1:" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        String key = stripPrefix(url);
        CopyOnWriteArrayList<CacheListener> list = listeners.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(key, list);
        }
        // addIfAbsent stops a listener registered twice from being called twice.
        list.addIfAbsent(listener);
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        CopyOnWriteArrayList<CacheListener> list = listeners.get(stripPrefix(url));
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Stops the downloads of a video and saves what is cached of it.
     */
    public void shutdownClient(String url) {
        // The Client is removed before it is closed, so a later request for this url builds a
        // fresh Client instead of reusing the closed one.
        Client client = clients.remove(stripPrefix(url));
        if (client != null) {
            client.close();
        }
    }

    /**
     * Fills the first bytes of a video's cache.
     */
    public void preload(String url, HashMap<String, String> headers) {
        PreLoader.preload(this, url, headers);
    }

    /**
     * Deletes every cached video.
     */
    public void clearCache() {
        // The concurrent map's iterator tolerates the removals that shutdownClient makes during
        // this loop.
        for (String url : clients.keySet()) {
            shutdownClient(url);
        }
        // listFiles returns null when the directory does not exist, which leaves nothing to
        // delete. The files of the clients closed above are deleted with the rest.
        File[] files = cacheRoot.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void shutdown() {
        for (String url : clients.keySet()) {
            shutdownClient(url);
        }
        try {
            // Closing the socket makes the blocked accept throw, and the loop's isClosed check
            // then ends it.
            serverSocket.close();
        } catch (IOException e) {
            // ignored
        }
        // shutdownNow interrupts running serve loops. Their sleep throws InterruptedException,
        // which handle logs before closing its socket.
        executor.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                });
            } catch (IOException e) {
                // An accept failure while the socket is still open is only logged, and the loop
                // keeps accepting.
                ChaosLog.logDebug("proxy server stopped " + e);
            }
        }
    }

    private void handle(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // Only the request line and the headers are read; any request body is left unread.
            String requestLine = reader.readLine();
            int offset = 0;
            String line;
            // Headers end at the first empty line or at the end of the stream. If several Range
            // headers carry a start, the last one wins.
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                Matcher matcher = RANGE.matcher(line);
                // An empty start, as in "bytes=-500", leaves offset at 0, so the whole video is
                // sent with 200. A start beyond int range makes parseInt throw; the error is
                // logged and the socket is closed.
                if (matcher.find() && !matcher.group(1).isEmpty()) {
                    offset = Integer.parseInt(matcher.group(1));
                }
            }
            // A connection closed before sending anything yields a null request line and gets no
            // answer.
            if (requestLine == null) {
                return;
            }
            // For "GET /http%3A%2F%2F... HTTP/1.1" the second token is the path. Dropping its
            // leading "/" and decoding the rest gives back the url that getProxyUrl encoded.
            String path = requestLine.split(" ")[1];
            String url = URLDecoder.decode(path.substring(1), "UTF-8");
            // The header map is null here, so player requests send no extra headers to the source;
            // only preloads pass headers.
            serve(url, null, offset, new SocketSink(socket));
        } catch (Exception e) {
            ChaosLog.logError("proxy request failed " + e);
        } finally {
            // The socket is always closed after one request, so every range request from the
            // player takes a new connection.
            ProxyCacheUtils.closeQuietly(socket);
        }
    }

    /**
     * Writes the video from offset to its end into the sink (with the HTTP answer's head for a
     * socket), reading each slice as far as it is cached and waiting for its download.
     */
    void serve(String url, Map<String, String> headers, int offset, DataSink sink)
            throws ProxyCacheException, IOException, InterruptedException {
        // All requests and preloads for one video share this Client, and with it one cache file
        // and one source.
        Client client = getClient(url, headers);
        int length = client.source.getLength();
        // A preload sink gets only the bytes, with no HTTP head.
        if (!sink.isPreLoad()) {
            writeHead(sink, client.source.getMime(), offset, length);
        }
        // The same flag goes to addReader and removeReader, which keeps preload readers apart from
        // the player's.
        boolean background = sink.isPreLoad();
        byte[] buffer = new byte[8192];
        DataSlice slice = null;
        try {
            while (offset < length) {
                if (slice == null) {
                    // A slice is acquired only when none is held. Each acquire is paired with a
                    // removeReader, made either when switching slices or in finally.
                    slice = client.cache.acquireSlice(offset);
                    slice.addReader(background);
                }
                // tryRead's answer picks the branch. A positive count means that many bytes are
                // readable now. Zero means none yet, so the loop sleeps 10 ms and asks again. -1
                // while another slice now covers offset means moving to that slice. Anything else
                // ends the write.
                int count = slice.tryRead(offset, buffer.length);
                if (count > 0) {
                    // The bytes come from the cache file, not the slice. read may return fewer
                    // than count, and offset advances by what was actually read. For example, with
                    // length 20000, reads of 8192, 8192 and 3616 end the loop at offset 20000.
                    int read = client.cache.read(buffer, offset, count);
                    sink.write(buffer, 0, read);
                    offset += read;
                } else if (count == 0) {
                    Thread.sleep(10);
                } else if (count == -1 && client.cache.acquireSlice(offset) != slice) {
                    slice.removeReader(false, background);
                    slice = null;
                } else {
                    break;
                }
            }
            // Reached only when the loop ends normally; an exception skips the flush but still
            // runs finally.
            sink.flush();
        } finally {
            if (slice != null) {
                slice.removeReader(false, background);
            }
            // Runs on every exit, including exceptions and interrupts, so the cache gets its
            // flushOrComplete call even when the player drops the connection.
            client.cache.flushOrComplete();
        }
    }

    private void writeHead(DataSink sink, String mime, int offset, int length) throws IOException, ProxyCacheException {
        // With length 5000 and offset 1000 the head is 206, with Content-Length 4000 and
        // Content-Range bytes 1000-4999/5000. With offset 0 it is 200, with Content-Length 5000.
        StringBuilder head = new StringBuilder(offset > 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        head.append("Content-Length: ").append(length - offset).append("\r\n");
        if (offset > 0) {
            head.append("Content-Range: bytes ").append(offset).append('-').append(length - 1).append('/').append(length).append("\r\n");
        }
        // A null mime leaves Content-Type out.
        if (mime != null) {
            head.append("Content-Type: ").append(mime).append("\r\n");
        }
        head.append("\r\n");
        byte[] bytes = head.toString().getBytes("UTF-8");
        sink.write(bytes, 0, bytes.length);
    }

    /**
     * Synchronized, so two requests arriving together for a new video build only one Client. The
     * first request's url decides whether dispatch is on and which headers are used.
     */
    private synchronized Client getClient(String url, Map<String, String> headers) throws ProxyCacheException {
        String key = stripPrefix(url);
        Client client = clients.get(key);
        if (client == null) {
            // The Client constructor opens the source and the cache. A failure there throws before
            // anything is stored, so the next request tries again.
            client = new Client(url, headers);
            clients.put(key, client);
        }
        return client;
    }

    private File getCacheFile(String url) {
        // The file name is the MD5 hex of the cache key, so one video always maps to one name. The
        // extension is taken from the key: name plus ".mp4" when the key's path ends in .mp4,
        // otherwise the bare hash.
        String key = SourceInfo.buildCacheKey(stripPrefix(url));
        String name = ProxyCacheUtils.computeMD5(key);
        String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(key);
        return new File(cacheRoot, extension == null || extension.isEmpty() ? name : name + "." + extension);
    }

    private static String stripPrefix(String url) {
        // Only a leading prefix is removed; any other url comes back unchanged.
        return url.startsWith(DISPATCH_PREFIX) ? url.substring(DISPATCH_PREFIX.length()) : url;
    }

    private static ConnectionFactory connectionFactory() {
        // The config from ChaosManager is used when it is set; otherwise a plain
        // HttpUrlConnectionFactory is used.
        ConnectionFactory factory = ChaosManager.getInstance().getConfig();
        return factory != null ? factory : new HttpUrlConnectionFactory();
    }

    /**
     * Listeners are keyed the same way as clients, so every listener of a video hears from
     * whichever Client serves it. When none is registered, nothing happens.
     */
    private void notifyListeners(String key, NetworkUtils info, boolean stopped) {
        CopyOnWriteArrayList<CacheListener> list = listeners.get(key);
        if (list != null) {
            for (CacheListener listener : list) {
                if (stopped) {
                    listener.onCacheStopped();
                } else {
                    listener.onCacheUpdated(info);
                }
            }
        }
    }

    /**
     * Deletes the oldest cached videos while the cache is over its size.
     */
    private void trimCache() {
        File[] files = cacheRoot.listFiles();
        // A missing directory, or a limit of 0 or less, turns trimming off.
        if (files == null || maxCacheSize <= 0) {
            return;
        }
        // Sorted by last-modified time, oldest first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(lhs.lastModified(), rhs.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Deletes the oldest files until the total fits, but always stops before the last, newest
        // file, so a single video larger than the limit is kept. For example, with a 100 MB limit
        // and files of 60, 50 and 30 MB (oldest first), the total is 140; deleting the 60 MB file
        // leaves 80, and the loop stops.
        for (int i = 0; i < files.length - 1 && total > maxCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    /**
     * One video's source and cache file.
     */
    private class Client implements CacheListener, FileCompleteListener {
        /**
         * The url without the dispatch prefix, used to find this video's listeners.
         */
        final String key;
        final HttpSource source;
        final ProxyFileCache cache;

        Client(String url, Map<String, String> headers) throws ProxyCacheException {
            key = stripPrefix(url);
            // Dispatch is enabled only for a prefixed url, while the source itself is given the
            // stripped key.
            RequestOptions options = new RequestOptions(url.startsWith(DISPATCH_PREFIX));
            options.setHeaders(headers);
            source = new HttpSource(new HttpUrlSource(key, sourceInfoStorage, connectionFactory(), options));
            // The Client passes itself to the cache here and again in open, so cache events reach
            // its CacheListener and FileCompleteListener methods.
            cache = new ProxyFileCache(getCacheFile(url), this, source);
            cache.open(this, source.getMime());
        }

        void close() {
            try {
                cache.close();
            } catch (ProxyCacheException e) {
                ChaosLog.logError("cache not closed " + e);
            }
        }

        @Override
        public void onCacheUpdated(NetworkUtils cacheInfo) {
            // Trimming runs only when a video completes, and before the listeners hear of it.
            if (cacheInfo.isCompleted()) {
                trimCache();
            }
            notifyListeners(key, cacheInfo, false);
        }

        @Override
        public void onCacheStopped() {
            notifyListeners(key, null, true);
        }

        @Override
        public void onFileReady(File file) {
        }
    }

    public static final class Builder {
        private File cacheRoot;
        /**
         * 512 MiB, which is 536,870,912 bytes; the int product fits before it is widened to long.
         */
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            // The default directory sits under the app's cache directory.
            this.cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        /**
         * build binds the socket and starts accepting at once; each build is a separate server on
         * its own port.
         */
        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
