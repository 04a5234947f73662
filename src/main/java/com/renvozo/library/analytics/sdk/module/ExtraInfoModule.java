/*
 * Adds values from the key/value table to a JsonWrapper. When a StorageManager is given and
 * initialized, it also adds the stored device identifiers, always in the same fixed order.
 */
package com.renvozo.library.analytics.sdk.module;

import android.content.Context;

import com.renvozo.library.analytics.sdk.db.KeyValueStore;
import com.renvozo.library.analytics.sdk.deviceinfo.JsonUtil;
import com.renvozo.library.analytics.sdk.storage.StorageKey;
import com.renvozo.library.analytics.sdk.storage.StorageManager;

/**
 * The ids and the values the app set (uid, channel, A/B codes, location) of an event's device
 * information.
 */
public final class ExtraInfoModule {

    /**
     * These keys are read from the kv table. LocationModule writes latitude and longitude, and
     * StorageUtils reads uid from the same table.
     */
    private static final String[] STORED = {"uid", "channel", "ab_info", "latitude", "longitude"};

    public void collect(Context context, StorageManager storage, JsonUtil.JsonWrapper info) {
        for (String key : STORED) {
            String value = KeyValueStore.get(context, key, null);
            // A key with no stored value is left out rather than written as null.
            if (value != null) {
                info.putString(key, value);
            }
        }
        // A null or uninitialized storage skips only the identifiers; the table values added above
        // stay.
        if (storage != null && storage.isInitialized()) {
            putIfSet(info, "gid", storage.get(StorageKey.GID));
            putIfSet(info, "imei", storage.get(StorageKey.IMEI));
            putIfSet(info, "iccid", storage.get(StorageKey.ICC_ID));
            putIfSet(info, "android_id", storage.get(StorageKey.ANDROID_ID));
            putIfSet(info, "mac_addr", storage.get(StorageKey.MAC));
        }
    }

    private static void putIfSet(JsonUtil.JsonWrapper info, String key, String value) {
        // Both null and "" are left out, so the key never appears with an empty value.
        if (value != null && !value.isEmpty()) {
            info.putString(key, value);
        }
    }
}
