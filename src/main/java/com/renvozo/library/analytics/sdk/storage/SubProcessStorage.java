/*
 * Read-only view of the prefs file. Every put is a no-op returning this, so nothing marks it dirty
 * and its idle handler never saves. Each change to the file reloads the map.
 */
package com.renvozo.library.analytics.sdk.storage;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.file.ManagedFile;
import com.renvozo.library.analytics.sdk.log.Logger;

class SubProcessStorage extends BaseStorage implements ManagedFile.ChangeListener, Storage {

    SubProcessStorage(AnalyticsContext config) {
        super(config.getPrefsFile());
        // There is no null check here, so the configuration must supply a prefs file.
        file.watch(this);
    }

    @Override
    public void onFileChanged(ManagedFile file) {
        Logger.info("SubProcessStorage", "Start reload on file changed:" + file.getPath());
        load();
    }

    @Override
    public Storage putInt(String key, int value) {
        return this;
    }

    @Override
    public Storage putLong(String key, long value) {
        return this;
    }

    @Override
    public Storage putString(String key, String value) {
        return this;
    }

    @Override
    public Storage putBoolean(String key, boolean value) {
        return this;
    }
}
