/*
 * Keeps one lazily built HttpProxyCacheServer that caches played videos in the media save
 * directory. getProxy and shutdownProxy synchronize on the class, so after a shutdown the next
 * getProxy builds a fresh server.
 */
package com.renvozo.meipaimv.util;

import com.danikula.videocache.HttpProxyCacheServer;
import com.renvozo.library.application.BaseApplication;

import java.io.File;

/**
 * 创建视频文件缓存的工具类
 */
public class VideoCacheUtil {
    private static HttpProxyCacheServer proxy;

    /**
     * 关闭视频缓存
     */
    public synchronized static void shutdownProxy() {
        if (proxy != null) {
            proxy.shutdown();
            proxy = null;
        }
    }

    /**
     * 创建视频文件缓存的工具对象
     */
    public synchronized static HttpProxyCacheServer getProxy() {
        if (proxy == null) {
            createProxy();
        }
        return proxy;
    }

    /**
     * 创建视频文件缓存的工具对象，缓存文件最大200M
     */
    private static void createProxy() {
        // Called only from getProxy while it holds the class lock. The cap works out to 1024 *
        // 1024 * 200 = 209,715,200 bytes.
        proxy = new HttpProxyCacheServer.Builder(BaseApplication.getApplication())
                .cacheDirectory(new File(StoragePathUtil.getMediaSaveDir()))//设置缓存目录
                .maxCacheSize(1024 * 1024 * 200)//设置最大允许缓存的文件大小
                .build();//这里使用对视频文件进行缓存
    }
}
