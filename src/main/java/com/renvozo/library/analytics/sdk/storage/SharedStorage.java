/*
 * Storage over the shared prefs file, which may be absent. When the file is null, every read
 * returns its default, getVersion returns -1, writes are no-ops, initialization is skipped and
 * isInitialized reports true; otherwise calls defer to BaseStorage. The file is watched, and each
 * change reloads the map before the optional listener is told, so the listener reads fresh data.
 */
package com.renvozo.library.analytics.sdk.storage;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.file.ManagedFile;
import com.renvozo.library.analytics.sdk.log.Logger;

class SharedStorage extends BaseStorage implements ManagedFile.ChangeListener, Storage {

    /**
     * StorageManager passes a FileChangeDispatcher here; null is accepted and only skips
     * forwarding.
     */
    private final ManagedFile.ChangeListener listener;

    SharedStorage(AnalyticsContext config,
                  ManagedFile.ChangeListener listener) {
        super(config.getSharePrefsFile());
        this.listener = listener;

        final ManagedFile managedFile = file;

        // No watch is registered for a null file, so onFileChanged never fires in that case.
        if (managedFile != null) {
            managedFile.watch(this);
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        final ManagedFile managedFile = file;
        int result = defaultValue;
        if (managedFile != null) {
            result = super.getInt(key, defaultValue);
        }
        return result;
    }

    @Override
    public long getVersion() {
        final ManagedFile managedFile = file;
        // -1 stays below the default 0 that StorageManager compares it with, so a missing shared
        // file never triggers a sync.
        long result = -1L;
        if (managedFile != null) {
            result = super.getVersion();
        }
        return result;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        final ManagedFile managedFile = file;
        long result = defaultValue;
        if (managedFile != null) {
            result = super.getLong(key, defaultValue);
        }
        return result;
    }

    @Override
    public String getString(String key, String defaultValue) {
        final ManagedFile managedFile = file;
        String result = defaultValue;
        if (managedFile != null) {
            result = super.getString(key, defaultValue);
        }
        return result;
    }

    @Override
    public void onFileChanged(ManagedFile managedFile) {
        Logger.info("SharedStorage", "Start reload on file changed:" + managedFile.getPath());
        // Reloading replaces the whole map and discards any puts not yet saved at idle.
        load();
        // Forwarding after load lets the overlay in StorageManager copy the newly read values
        // rather than stale ones.
        if (listener != null) {
            listener.onFileChanged(managedFile);
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        final ManagedFile managedFile = file;
        boolean result = defaultValue;
        if (managedFile != null) {
            result = super.getBoolean(key, defaultValue);
        }
        return result;
    }

    @Override
    public Storage putInt(String key, int value) {
        final ManagedFile managedFile = file;
        Storage result = this;
        if (managedFile != null) {
            result = super.putInt(key, value);
        }
        return result;
    }

    @Override
    public Storage putLong(String key, long value) {
        final ManagedFile managedFile = file;
        Storage result = this;
        if (managedFile != null) {
            result = super.putLong(key, value);
        }
        return result;
    }

    @Override
    public Storage putString(String key, String value) {
        final ManagedFile managedFile = file;
        Storage result = this;
        if (managedFile != null) {
            result = super.putString(key, value);
        }
        return result;
    }

    @Override
    public Storage putBoolean(String key, boolean value) {
        final ManagedFile managedFile = file;
        Storage result = this;
        if (managedFile != null) {
            result = super.putBoolean(key, value);
        }
        return result;
    }

    @Override
    public void markInitialized() {
        final ManagedFile managedFile = file;
        if (managedFile != null) {
            // Skipping this for a null file leaves data null and registers no idle handler, which
            // is why every accessor here checks the file first.
            super.markInitialized();
        }
    }

    @Override
    public boolean isInitialized() {
        final ManagedFile managedFile = file;
        // Reports ready when there is no file, since there is nothing to load.
        boolean result = true;
        if (managedFile != null) {
            result = super.isInitialized();
        }
        return result;
    }
}
