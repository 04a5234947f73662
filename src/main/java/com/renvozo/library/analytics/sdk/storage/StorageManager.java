/*
 * Picks and initializes the storage behind typed StorageKey reads and writes. When uploading is
 * enabled, markInitialized builds a main storage and a shared one. It routes the shared file's
 * change events through a dispatcher to an overlay that merges shared values into main, and it
 * catches up if the shared file moved on while the app was closed. Otherwise it opens a read-only
 * storage on the prefs file. get and put map the key's value class to the matching typed accessor.
 */
package com.renvozo.library.analytics.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.file.FileChangeDispatcher;
import com.renvozo.library.analytics.sdk.file.ManagedFile;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.task.AbstractInitializable;
import com.renvozo.library.analytics.sdk.task.Initializable;

public class StorageManager extends AbstractInitializable implements Initializable {

    /**
     * Null until markInitialized assigns it; get and put call awaitInitialized first so they do
     * not touch it early.
     */
    private Storage storage;

    private AnalyticsContext config;

    /**
     * Assigned only on the upload-enabled path; put mirrors into it only under that same
     * condition.
     */
    private Storage sharedStorage;

    /**
     * put() is a no-op unless isUploadEnabled(); get() reads main or sub-process storage only, never
     * shared storage directly.
     */
    public StorageManager(@NonNull AnalyticsContext config) {
        this.config = config;
    }

    private void putBoolean(String key, Boolean value, boolean sharedPrefs) {
        storage.putBoolean(key, value);
        if (sharedPrefs) {
            sharedStorage.putBoolean(key, value);
        }
    }

    private void putInteger(String key, Integer value, boolean sharedPrefs) {
        storage.putInt(key, value);
        if (sharedPrefs) {
            sharedStorage.putInt(key, value);
        }
    }

    private void putLong(String key, Long value, boolean sharedPrefs) {
        storage.putLong(key, value);
        if (sharedPrefs) {
            sharedStorage.putLong(key, value);
        }
    }

    private void putString(String key, String value, boolean sharedPrefs) {
        storage.putString(key, value);
        if (sharedPrefs) {
            sharedStorage.putString(key, value);
        }
    }

    /**
     * A platform SharedPreferences file separate from the JSON-backed storages above; nothing here
     * writes it.
     */
    public SharedPreferences getPreferences() {
        return config.getAppContext().getSharedPreferences("TeemoPrivatizedPrefs", Context.MODE_PRIVATE);
    }

    public <T> StorageManager put(StorageKey<T> key, T value) {
        if (config.isUploadEnabled()) {
            awaitInitialized();
            String k = key.key;
            boolean shared = key.persistent;
            if (String.class.equals(key.valueType)) {
                putString(k, (String) value, shared);
            } else if (Integer.class.equals(key.valueType)) {
                putInteger(k, (Integer) value, shared);
            } else if (Long.class.equals(key.valueType)) {
                // A null value for a Long or Boolean key throws NullPointerException when the
                // private helper unboxes it.
                putLong(k, (Long) value, shared);
            } else if (Boolean.class.equals(key.valueType)) {
                putBoolean(k, (Boolean) value, shared);
            } else {
                throw new IllegalArgumentException("Illegal ues:" + key.valueType.getSimpleName());
            }
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(StorageKey<T> key) {
        // Reads only the main or sub-process storage; values mirrored to shared storage show up
        // here only after the overlay has merged them.
        awaitInitialized();
        Object result;
        if (String.class.equals(key.valueType)) {
            result = storage.getString(key.key, (String) key.defaultValue);
        } else if (Integer.class.equals(key.valueType)) {
            result = storage.getInt(key.key, (Integer) key.defaultValue);
        } else if (Long.class.equals(key.valueType)) {
            result = storage.getLong(key.key, (Long) key.defaultValue);
        } else if (Boolean.class.equals(key.valueType)) {
            result = storage.getBoolean(key.key, (Boolean) key.defaultValue);
        } else {
            throw new IllegalArgumentException("Illegal ues:" + key.valueType.getSimpleName());
        }
        return (T) result;
    }

    @Override
    public void markInitialized() {
        AnalyticsContext config = this.config;
        BaseStorage storage;
        if (config.isUploadEnabled()) {
            MainProcessStorage main = new MainProcessStorage(config);
            FileChangeDispatcher watcher = new FileChangeDispatcher();
            SharedStorage shared = new SharedStorage(config, watcher);
            // The dispatcher is SharedStorage's listener, so a change to the shared file reloads
            // it and then runs this overlay into main.
            watcher.add(new OverlayListener(main, shared));

            // Main loads first so that the comparison below reads its stored PREFS_VERSION_SHARED.
            main.markInitialized();
            shared.markInitialized();
            this.sharedStorage = shared;
            long remoteVersion = shared.getVersion();
            long localVersion = main.getLong(StorageKey.PREFS_VERSION_SHARED.key,
                                             StorageKey.PREFS_VERSION_SHARED.defaultValue);
            // Example: a shared file at version 5, with main having recorded 3, runs the overlay
            // once now. A missing shared file reports -1 and never passes this test.
            if (localVersion < remoteVersion) {
                Logger.info("StorageManager", "SharedStorage file changed in app closed state, await sync.");
                // Called on the dispatcher directly, since shared has just been loaded and needs
                // no reload.
                watcher.onFileChanged(shared.getFile());
            }

            storage = main;
        } else {
            SubProcessStorage subStorage = new SubProcessStorage(config);
            subStorage.markInitialized();
            storage = subStorage;
        }
        this.storage = storage;
        // Called last, once this.storage is set.
        super.markInitialized();
    }

    @Override
    public boolean isInitialized() {
        return storage != null && storage.isInitialized();
    }

    private class OverlayListener implements ManagedFile.ChangeListener {

        private final BaseStorage target;
        private final BaseStorage source;

        public OverlayListener(BaseStorage target, BaseStorage source) {
            this.target = target;
            this.source = source;
        }

        @Override
        public void onFileChanged(ManagedFile file) {
            Logger.info("StorageManager", "SharedStorage file changed, try overlay.");
            // Passing false keeps main's own PREFS_VERSION, so only data keys are copied.
            target.overlayFrom(source, false);
            // Recording the shared version marks main dirty, so the merge and this marker are
            // saved together at the next idle callback.
            target.putLong(StorageKey.PREFS_VERSION_SHARED.key, source.getVersion());
        }
    }
}
