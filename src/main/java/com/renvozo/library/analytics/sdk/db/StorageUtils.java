/*
 * Two small lookups: the user id the app stored in the key/value table, and a typed StorageManager
 * read that falls back to a default.
 */
package com.renvozo.library.analytics.sdk.db;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.storage.StorageKey;
import com.renvozo.library.analytics.sdk.storage.StorageManager;

public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * The account id that the app set with Teemo.setUid.
     */
    public static String getMeituAccount() {
        // Reads key "uid" through the shared context's application context; null when nothing was
        // ever stored.
        return KeyValueStore.get(AnalyticsContext.getInstance().getAppContext(), "uid", null);
    }

    public static <T> T read(StorageManager storage, StorageKey<T> key, T defaultValue) {
        T value = storage.get(key);
        // Only null is replaced by defaultValue; any stored value is returned unchanged.
        return value != null ? value : defaultValue;
    }
}
