/*
 * Reads strings and longs from the preferences found for the request's context and app key. The
 * caller's default is returned when a key is missing or no preferences exist at all.
 */
package com.renvozo.library.analytics.storage.kv;

import android.content.SharedPreferences;

import com.renvozo.library.analytics.migration.upload.UploadRequest;
import com.renvozo.library.analytics.sdk.content.ContentConfig;

/**
 * The old stores' preferences of the request's app key; reads give the default when there are none.
 */
public final class ValueStore {

    private final SharedPreferences prefs;

    public ValueStore(UploadRequest request) {
        // The preferences are looked up once. When this returns null, every read on this object
        // gives its default for the object's whole lifetime.
        prefs = ContentConfig.StoragePaths.getExistingSharedPrefs(request.getContext(), request.getAppKey());
    }

    public String getString(String key, String defaultValue) {
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs == null ? defaultValue : prefs.getLong(key, defaultValue);
    }
}
