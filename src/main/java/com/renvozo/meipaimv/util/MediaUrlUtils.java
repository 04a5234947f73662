/*
 * Maps a video URL to the file name the video cache proxy gives it, so the cached file can be
 * located directly.
 */
package com.renvozo.meipaimv.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.danikula.videocache.ProxyCacheUtils;
import com.danikula.videocache.SourceInfo;

/**
 * 视频URL与缓存文件的对应
 */
public class MediaUrlUtils {

    /**
     * @return 视频缓存代理在缓存目录下为该URL保存的完整文件名，URL为空时返回空串
     */
    public static String getCacheFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Named as HttpProxyCacheServer names a complete cache file: the md5 of the cache key,
        // with the key's extension.
        String key = SourceInfo.buildCacheKey(url);
        String name = ProxyCacheUtils.computeMD5(key);
        String extension = MimeTypeMap.getFileExtensionFromUrl(key);
        // If the key has an .mp4 extension, the result is the hash followed by ".mp4". If
        // getFileExtensionFromUrl finds no extension, the result is the bare hash.
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }
}
