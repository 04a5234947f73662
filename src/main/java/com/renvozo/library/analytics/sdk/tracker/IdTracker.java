/*
 * Returns the device id stored in the context's settings under StorageKey.GID. Only an instance
 * built for the main process creates an id when none is stored. It stores that id, then hands it
 * with type TYPE_LOCAL to the context's id callback. Other instances return whatever is stored,
 * which may be empty.
 */
package com.renvozo.library.analytics.sdk.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.deviceinfo.RandomUtils;
import com.renvozo.library.analytics.sdk.storage.StorageKey;
import com.renvozo.library.analytics.sdk.storage.StorageManager;

/**
 * The device id (GID). The main process makes one when none is stored yet and tells the id
 * callback; other processes only read it.
 */
public final class IdTracker {

    /**
     * Type of an id made on this device.
     */
    public static final int TYPE_LOCAL = 1;

    private final AnalyticsContext context;
    private final boolean mainProcess;

    public IdTracker(AnalyticsContext context, boolean mainProcess) {
        this.context = context;
        this.mainProcess = mainProcess;
    }

    public String getDeviceId() {
        StorageManager storage = context.getSettings();
        String id = storage.get(StorageKey.GID);
        // The first read takes no lock. The lock is taken only when the id is empty, and the read
        // is repeated inside it. This way two threads of this process racing here create and store
        // one id, not two.
        if (TextUtils.isEmpty(id) && mainProcess) {
            synchronized (IdTracker.class) {
                id = storage.get(StorageKey.GID);
                if (TextUtils.isEmpty(id)) {
                    id = RandomUtils.generate(32);
                    storage.put(StorageKey.GID, id);
                    // The callback runs only on the call that created the id, while the lock is
                    // still held. It is skipped when no callback is set.
                    Callback callback = context.getIdCallback();
                    if (callback != null) {
                        callback.onResult(new Info(id, TYPE_LOCAL));
                    }
                }
            }
        }
        return id;
    }

    public interface Callback {
        void onResult(Info info);
    }

    public static final class Info {
        private final String id;
        private final int type;

        public Info(String id, int type) {
            this.id = id;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }
    }
}
