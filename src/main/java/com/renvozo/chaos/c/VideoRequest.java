/*
 * Carries what a video source needs to resolve a playback URL: the remote URL, an optional name
 * used as the save path, a local path and a cache listener.
 */
package com.renvozo.chaos.c;

public class VideoRequest {

    private String url;

    private String localPath;

    private String name;

    private com.danikula.videocache.CacheListener proxyListener;

    public VideoRequest(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return this.url;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setProxyListener(com.danikula.videocache.CacheListener proxyListener) {
        this.proxyListener = proxyListener;
    }

    /**
     * Returns the name given at construction; when it is empty or null, resolveUrl keys the
     * session by the URL instead.
     */
    public String getSavePath() {
        return this.name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public com.danikula.videocache.CacheListener getProxyListener() {
        return proxyListener;
    }
}
