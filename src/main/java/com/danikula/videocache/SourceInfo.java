/*
 * Holds what is known about a source (cache key, URL, byte length and MIME type) and derives the
 * cache key from a URL.
 */
package com.danikula.videocache;

import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.chaos.util.UrlUtils;

public class SourceInfo {
    public final String key;
    public String url;
    /**
     * HttpUrlSource uses Integer.MIN_VALUE to mean the length is unknown.
     */
    public int length;
    /**
     * mime is final, so HttpUrlSource builds a new instance whenever it learns a new MIME type.
     */
    public final String mime;

    public SourceInfo(String key, int length, String mime) {
        this(key, null, length, mime);
    }

    public SourceInfo(String key, String url, int length, String mime) {
        this.key = key;
        this.url = url;
        this.length = length;
        this.mime = mime;
    }

    /**
     * When the URL has a non-empty "url" query parameter, that inner value is used instead. The
     * result then goes through UrlUtils.stripQuery to form the key.
     */
    public static String buildCacheKey(String url) {
        Uri uri = Uri.parse(url);
        String key = uri.getQueryParameter("url");
        if (!TextUtils.isEmpty(key)) {
            url = key;
        }
        return UrlUtils.stripQuery(url);
    }

    @Override
    public String toString() {
        return "SourceInfo{" +
                "url='" + url + '\'' +
                ", length=" + length +
                ", mime='" + mime + '\'' +
                '}';
    }
}
