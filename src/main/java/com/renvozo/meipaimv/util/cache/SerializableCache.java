/*
 * Stores one Serializable per key as a file named by the key, inside a serializable_cache folder
 * in StoragePathUtil's cache directory. FileUtils does the object reading and writing.
 */
package com.renvozo.meipaimv.util.cache;

import com.renvozo.library.util.io.FileUtils;
import com.renvozo.meipaimv.util.StoragePathUtil;

import java.io.File;
import java.io.Serializable;

/**
 * A small key-value cache of Serializable values, one file per key under the app's cache
 * directory. Putting null removes the entry.
 */
public class SerializableCache {
    private static final String DIRECTORY = "serializable_cache";

    public static Serializable get(String key) {
        Object value = FileUtils.readObject(file(key).getPath());
        // A value read back that is not Serializable is returned as null, and so is a null read.
        return value instanceof Serializable ? (Serializable) value : null;
    }

    public static void put(Serializable value, String key) {
        File file = file(key);
        if (value == null) {
            file.delete();
        } else {
            FileUtils.writeObject(value, file.getPath());
        }
    }

    private static File file(String key) {
        // The key is used unchanged as the file name. It must be a single valid name, because a
        // key containing a separator would point into a subfolder.
        return new File(new File(StoragePathUtil.getCacheDir(), DIRECTORY), key);
    }
}
