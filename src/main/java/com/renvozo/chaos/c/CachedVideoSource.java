/*
 * Resolves a video request to a playable URL through a caching proxy and tracks the download and
 * playback session. resolveUrl keys the source by its save path, which is the request name or the
 * URL when the name is empty. It opens a ChaosManager session and resolver under that key and
 * registers for proxy cache callbacks when the request has a listener. Cache callbacks read the
 * session's HttpStats to flag errors and to stop the proxy download when the file is complete or
 * the stats show an offset or bitrate problem. Playback callbacks go to the tracker's listener,
 * and the first cache read hands the stats to the tracker and removes the session.
 */
package com.renvozo.chaos.c;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.NetworkUtils;
import com.renvozo.chaos.ChaosManager;
import com.renvozo.chaos.dispatch.UrlResolver;
import com.renvozo.chaos.playback.PlaybackTracker;
import com.renvozo.chaos.playback.SourceListener;
import com.renvozo.chaos.playback.stats.HttpStats;
import com.renvozo.chaos.util.ChaosLog;

import java.io.File;

public class CachedVideoSource implements CacheListener, VideoSource {

    /**
     * Receives the HttpStats at the first cache read and supplies cacheSession.
     */
    private PlaybackTracker sessionInfo;

    /**
     * Every playback and cache event is forwarded here.
     */
    private SourceListener cacheSession;

    /**
     * Session key chosen in resolveUrl; null before it runs.
     */
    private String url;

    /**
     * Resolver set through setListener and registered with ChaosManager under the session key.
     */
    private UrlResolver sourceListener;

    /**
     * Proxy server from resolveUrl, used to check completion, stop downloads and unregister this
     * listener.
     */
    private HttpProxyCacheServer listener;

    /**
     * Listener taken from the request; it receives update events and the delayed stop notice, and
     * it is dropped at the first cache read.
     */
    private CacheListener proxyListener;

    private boolean isBuffering = false;

    private boolean hasError = false;

    /**
     * Size of a local file when the proxy URL is a file URL, otherwise -1.
     */
    private int fileLength = -1;

    /**
     * Holds the last HTTP status code from the stats once an error is flagged, otherwise -1;
     * returned by getCachedPercent.
     */
    private int cachedPercent = -1;

    /**
     * Bound to the Looper of the thread that constructs this object, so the delayed check runs on
     * that thread.
     */
    private Handler handler = new Handler();

    public CachedVideoSource() {
        initCacheSession();
    }

    /**
     * Copies the field to a local first, so a concurrent clear by onCacheRead cannot cause a call
     * on null.
     */
    private Runnable errorCheckTask = new Runnable() {
        @Override
        public void run() {
            CacheListener currentListener = proxyListener;
            if (currentListener != null) {
                currentListener.onCacheStopped();
            }
        }
    };

    private void initCacheSession() {
        sessionInfo = new PlaybackTracker();
        cacheSession = sessionInfo.getStats();
    }

    /**
     * Stops the proxy client when the file is fully cached, or when the stats show a start offset
     * above zero on a stream that is not broken, or a bitrate error. Each case dispatches event 3
     * with second argument 0, 1 or 2, and the offset and bitrate checks can both fire in one call.
     */
    private void updateCacheState(HttpStats httpStats) {
        if (listener != null) {
            // on complete
            if (listener.isCached(url)) {
                listener.shutdownClient(url);
                ChaosLog.dispatchEvent(3, 0, null);
            } else if (httpStats != null) {
                // offset error
                if (httpStats.getStartIndex() > 0 && !httpStats.isBroken()) {
                    listener.shutdownClient(url);
                    ChaosLog.dispatchEvent(3, 1, null);
                }
                // bandwidth error
                if (httpStats.hasBitrateError()) {
                    listener.shutdownClient(url);
                    ChaosLog.dispatchEvent(3, 2, null);
                }
            }
        }
    }

    private void parseFileLength(String fileUrl) {
        // Only file URLs are measured; a failure such as a null path leaves fileLength at -1.
        if (fileUrl != null && fileUrl.startsWith("file")) {
            try {
                Uri uri = Uri.parse(fileUrl);
                File file = new File(uri.getPath());
                fileLength = (int) file.length();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Posts the stop notice 3000 ms later only when an error is flagged, playback is buffering and
     * a proxy listener remains. Both onBufferingStart and onCacheStopped call this, so the notice
     * is armed whichever of the two events comes second.
     */
    private void scheduleErrorCheck() {
        ChaosLog.logDebug("checkDownloadError " + hasError + " " + isBuffering);
        if (hasError && isBuffering && proxyListener != null) {
            handler.postDelayed(errorCheckTask, 3000);
        }
    }

    @Override
    public String resolveUrl(Context context, HttpProxyCacheServer server, VideoRequest request) {
        this.cacheSession.setSourceInfo(request.getLocalPath(), request.getUrl());
        this.listener = server;
        String cacheUrl = null;
        String savePath;
        boolean useSavePath = false;
        String originalUrl = request.getUrl();
        // Example: a name of "clip1" makes "clip1" the key and gets the proxy URL from
        // ChaosManager, while an empty or null name falls back to the request URL and the server's
        // own proxy URL.
        if (!TextUtils.isEmpty(request.getSavePath())) {
            useSavePath = true;
            savePath = request.getSavePath();
        } else {
            savePath = originalUrl;
        }
        ChaosManager.getInstance().createSession(context, savePath);
        if (this.sourceListener != null) {
            ChaosManager.getInstance().addResolver(savePath, this.sourceListener);
        }
        this.proxyListener = request.getProxyListener();
        // Without a proxy listener, this object is never registered, so cache progress and error
        // tracking never start.
        if (request.getProxyListener() != null) {
            server.registerCacheListener(this, savePath);
        }
        this.url = savePath;
        if (useSavePath) {
            cacheUrl = ChaosManager.getInstance().getProxyUrl(context, server, savePath);
        } else {
            cacheUrl = server.getProxyUrl(savePath);
        }
        // parse file length
        parseFileLength(cacheUrl);
        return cacheUrl;
    }

    @Override
    public void onCacheProgress(long scr, int percent, int cacheDuration) {
        HttpStats httpStats = null;
        if (!TextUtils.isEmpty(url)) {
            httpStats = (HttpStats) ChaosManager.getInstance().getSession(this.url);
        }
        if (httpStats != null && !httpStats.isBroken()) {
            ChaosManager.setFilterConfig(this.url, httpStats.getUrl());
        }
        // nothing downloaded although responses arrived
        if (httpStats != null && httpStats.getTotalBytes() == 0 && httpStats.getStatusCodeCount() > 0) {
            hasError = true;
        }
        // status code
        if (hasError && httpStats != null) {
            // Nothing shown here clears hasError, so after the first flag the latest status code
            // is recorded on every progress callback.
            this.cachedPercent = httpStats.getLastStatusCode();
        }
        // check download error
        updateCacheState(httpStats);
        // update status
        this.cacheSession.onCacheProgress(scr, percent, cacheDuration);
    }

    @Override
    public void onProgress(long position, long duration) {

        this.cacheSession.onProgress(position, duration);
    }

    @Override
    public void onCacheStopped() {
        hasError = true;
        scheduleErrorCheck();
    }

    @Override
    public void onCacheLength(long totalLength) {
        cacheSession.onCacheLength(totalLength);
    }

    @Override
    public void onCacheUpdated(NetworkUtils callback) {
        // Relays the update only while the request's listener is still attached.
        CacheListener currentListener = this.proxyListener;
        if (currentListener != null) {
            currentListener.onCacheUpdated(callback);
        }
    }

    @Override
    public void setListener(UrlResolver listener) {
        this.sourceListener = listener;
    }

    @Override
    public void onPlay() {
        this.isBuffering = true;
        this.cacheSession.onPlay();
    }

    @Override
    public void onBufferingStart(long position) {
        ChaosLog.logDebug("Buffering Start");
        this.isBuffering = true;
        this.cacheSession.onBufferingStart(position);
        // Buffering while an error is already flagged arms the delayed stop notice.
        scheduleErrorCheck();
    }

    @Override
    public void onCacheRead(long position, long count) {

        this.cacheSession.onCacheRead(position, count);
        // remove check error
        this.handler.removeCallbacks(errorCheckTask);
        // remove track session
        if (!TextUtils.isEmpty(this.url)) {
            HttpStats httpStats = (HttpStats) ChaosManager.getInstance().getSession(this.url);
            if (httpStats != null) {
                if (fileLength > 0) {
                    httpStats.setInitialStatus(fileLength);
                }
                this.sessionInfo.setTracker(httpStats);
            }
            ChaosManager.getInstance().removeSession(this.url);
            ChaosManager.getInstance().removeResolver(this.url);
            HttpProxyCacheServer server = this.listener;
            if (server != null) {
                server.unregisterCacheListener(this, this.url);
            }
        }
        this.proxyListener = null;

    }

    @Override
    public void onPause() {
        this.isBuffering = false;
        this.cacheSession.onPause();
    }

    @Override
    public void onBufferingEnd() {
        ChaosLog.logDebug("Buffering End");
        this.isBuffering = false;
        this.cacheSession.onBufferingEnd();
        // Cancels only when an error exists, since the check is armed only in that case.
        if (hasError) {
            this.handler.removeCallbacks(errorCheckTask);
        }
    }

    @Override
    public int getCachedPercent() {
        return cachedPercent;
    }

    @Override
    public boolean hasError() {
        return hasError;
    }

}
