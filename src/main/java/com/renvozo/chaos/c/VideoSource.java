/*
 * Contract for a video source that turns a request into a proxy URL, takes a URL resolver, and
 * reports a cached value and its error state alongside playback callbacks.
 */
package com.renvozo.chaos.c;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.renvozo.chaos.dispatch.UrlResolver;

public interface VideoSource extends PlaybackListener {

    String resolveUrl(Context context, HttpProxyCacheServer server, VideoRequest request);

    void setListener(UrlResolver listener);

    int getCachedPercent();

    boolean hasError();
}
