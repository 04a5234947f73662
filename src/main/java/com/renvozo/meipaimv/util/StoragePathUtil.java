/*
 * Resolves and creates the app's directories on external storage: the cache directory, folders
 * derived from it for saved media and web cache, and the camera folder. getCacheDir prefers the
 * context's external cache directory, falls back to a fixed path under EXTERNAL_ROOT_DIR, and
 * keeps the result in a static field; getParentCacheDir, getMediaSaveDir and getWebCacheDir all
 * build on it. Each getter creates its directory with mkdirs when it is missing.
 */
package com.renvozo.meipaimv.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import java.io.File;
import java.net.URLEncoder;

public class StoragePathUtil {

    public static final String EXTERNAL_ROOT_DIR = Environment.getExternalStorageDirectory() + "/Android/data" + "/com.example.app";

    /**
     * 缓存文件
     */
    private static final String CACHE_DIR = EXTERNAL_ROOT_DIR + "/cache";

    /**
     * 自定义外部存储目录
     */
    private static final String CUSTOM_FILES_DIR = EXTERNAL_ROOT_DIR + "/customFiles";
    private static final String VIDEO_SAVED_DIR = CUSTOM_FILES_DIR + File.separator + "VideoSaved";

    /**
     * 相机默认保存目录
     */
    private static final String CAMERA_DIR = Environment.getExternalStorageDirectory() + "/DCIM/Camera";

    /**
     * 素材存储目录
     */
    private static final String SUCAI_DIR = EXTERNAL_ROOT_DIR + "/sucai";

    /**
     * 封面目录
     */
    private static final String COVER_DIR = EXTERNAL_ROOT_DIR + "/cover";

    /**
     * 礼物
     */
    private static final String GIFTS_DIR = EXTERNAL_ROOT_DIR + "/gifts";

    /**
     * 彩蛋
     */
    private static final String EGGS_DIR = EXTERNAL_ROOT_DIR + "/eggs";

    /**
     * 字幕目录
     */
    private static final String SUBTITLE_DIR = EXTERNAL_ROOT_DIR + "/subtitle";

    /**
     * AR特效目录
     */
    private static final String AR_DIR = EXTERNAL_ROOT_DIR + "/ar";

    /**
     * fabby 特效目录
     */
    private static final String FABBY_DIR = EXTERNAL_ROOT_DIR + "/fabby";

    /**
     * Emotag 目录
     */
    private static final String EMOTAG_DIR = EXTERNAL_ROOT_DIR + "/Emotag";

    /**
     * 背景音乐目录
     */
    private static final String BGMUSIC_DIR = EXTERNAL_ROOT_DIR + "/bgmusic";
    /**
     * 照片目录
     */
    private static final String PHOTO_DIR = EXTERNAL_ROOT_DIR + "/photo";

    /**
     * 话题相关H5页面目录
     */
    private static final String TOPPIC_H5_DIR = EXTERNAL_ROOT_DIR + "/toppicH5";

    /**
     * 平台音乐缓存
     */
    private static final String PLATFORM_MUSIC_DIR = EXTERNAL_ROOT_DIR + "/platformMusic";

    private static String defaultPathOne = "";
    private static String defaultPathTwo = "";

    /**
     * Static fields initialize in textual order, so cameraPath is still null when getCameraSaveDir
     * runs here and it takes the branch that computes the path; CAMERA_DIR is already set by then.
     */
    private static String cameraPath = getCameraSaveDir();
    static {
        File file = new File(cameraPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    private static String webCachePath;
    private static String cachePath;
    private static String unusedPath = "";


    public static String getCacheDir() {
        // Resolved on the first call and cached after; a null context or a null external cache
        // dir, for example when storage is unavailable, falls back to CACHE_DIR.
        if (TextUtils.isEmpty(cachePath)) {
            Context context = BaseApplication.getApplication().getApplicationContext();
            if (context != null) {
                File cacheDir = context.getExternalCacheDir();
                if (cacheDir != null) {
                    cachePath = cacheDir.getPath();
                }
            }

            if (TextUtils.isEmpty(cachePath)) {
                cachePath = CACHE_DIR;
            }
            File cacheFile = new File(cachePath);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            return cachePath;
        } else {
            return cachePath;
        }
    }

    public static String buildWebViewScheme(String url) {
        // The one-argument URLEncoder.encode uses the platform default charset and form encoding,
        // so a space becomes + and & becomes %26.
        return "mtyy://webview?url=" + URLEncoder.encode(url);
    }

    //getCacheDir的上一层目录
    public static String getParentCacheDir() {
        String dir = getCacheDir();
        if (!TextUtils.isEmpty(dir)) {
            // Cuts the last path segment, so a path ending in /cache yields its parent; a path
            // whose only slash is at index 0 comes back unchanged.
            int index = dir.lastIndexOf("/");
            if (index > 0) {
                dir = dir.substring(0, index);
            }
        }
        return dir;
    }

    //获取默认缓存目录
    public static String getDefaultCacheDir() {
        return getCacheDir();
    }

    /**
     * 获取相机默认保存目录
     *
     * @return 相机默认保存目录
     */
    public static String getCameraSaveDir() {
        // Recomputed only while cameraPath is empty; otherwise the cached path is reused and only
        // the folder is checked.
        if (TextUtils.isEmpty(cameraPath)) {
            File storageDir = Environment.getExternalStorageDirectory();
            if (storageDir != null) {
                String basePath = storageDir.toString();
                cameraPath = basePath + "/DCIM/Camera";
            }
            if (TextUtils.isEmpty(cameraPath)) {
                cameraPath = CAMERA_DIR;
            }
        }

        if (!TextUtils.isEmpty(cameraPath)) {
            File file = new File(cameraPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        return cameraPath;
    }

    public static String getMediaSaveDir() {
        // The folder lives inside the cache directory and is checked and created on every call.
        String mediaSaveDir = getDefaultCacheDir() + "/media_save";
        File file = new File(mediaSaveDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return mediaSaveDir;
    }

    public static String getWebCacheDir() {
        if (TextUtils.isEmpty(webCachePath)) {
            // Puts mpweb beside the cache folder under the same parent; the path is cached after
            // the first call, but the directory check still runs each time.
            String webCacheDir = getParentCacheDir();
            if (!TextUtils.isEmpty(webCacheDir)) {
                webCachePath = webCacheDir + "/mpweb";
            } else {
                webCachePath = EXTERNAL_ROOT_DIR + "/mpweb";
            }
        }
        File file = new File(webCachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return webCachePath;
    }

    public static String getExternalRootDir() {
        return EXTERNAL_ROOT_DIR;
    }
}
