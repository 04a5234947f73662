/*
 * File-based string cache for the web layer. Each key is hashed by CacheKeyHasher into a file name
 * inside a "cache" folder under StoragePathUtil's web cache directory, and the value is the file's
 * whole content. getCacheDir creates that folder on demand, and readCache and writeCache both give
 * up when it is unavailable.
 */
package com.renvozo.meipaimv.web.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.meipaimv.util.StoragePathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WebCacheStore {

    @Nullable
    public static String getCacheDir() {
        String cacheDir = StoragePathUtil.getWebCacheDir() + "/cache";
        File cacheDirFile = new File(cacheDir);
        // Returns null only when the folder neither exists nor can be created; mkdir does not
        // create missing parent folders.
        return cacheDirFile.exists() || cacheDirFile.mkdir() ? cacheDirFile.getAbsolutePath() : null;
    }

    @Nullable
    public static String readCache(@NonNull String keyString) {
        CacheKeyHasher cacheKeyHasher = new CacheKeyHasher();
        String hashedKey = cacheKeyHasher.hash(keyString);
        String filename = null;
        String cacheDir = getCacheDir();
        if (TextUtils.isEmpty(cacheDir)) {
            // An unavailable directory yields "" here, whereas a missing file or a failed read
            // yields null below, so callers see two different empty results.
            return "";
        }
        String path = cacheDir + "/" + hashedKey;
        File file = new File(path);
        if (file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                // Any exception while reading is printed and leaves filename null.
                filename = com.renvozo.library.util.io.StreamUtils.readString(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the file handle even when reading fails.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return filename;
    }

    public static void writeCache(@NonNull String keyString, @NonNull String data) {
        CacheKeyHasher cacheKeyHasher = new CacheKeyHasher();
        String hashedKey = cacheKeyHasher.hash(keyString);
        String cacheDir = getCacheDir();
        if (TextUtils.isEmpty(cacheDir)) {
            return;
        }
        String path = cacheDir + "/" + hashedKey;
        File file = new File(path);
        // Any existing entry for the key is deleted first, then the data is written to the same
        // path.
        com.renvozo.library.util.io.FileUtils.deleteFile(file, false);
        com.renvozo.library.util.io.FileUtils.writeStringToFile(data, path);
    }
}
