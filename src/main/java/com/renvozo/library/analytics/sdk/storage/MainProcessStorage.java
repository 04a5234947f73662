/*
 * Storage over the prefs file that mirrors each save into an optional backup file. At startup it
 * takes the backup's values when the backup's PREFS_VERSION is newer.
 */
package com.renvozo.library.analytics.sdk.storage;

import android.support.annotation.Nullable;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.file.ManagedFile;
import com.renvozo.library.analytics.sdk.log.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class MainProcessStorage extends BaseStorage implements Storage {

    @Nullable
    private final ManagedFile backupFile;

    MainProcessStorage(AnalyticsContext config) {
        super(config.getPrefsFile());
        backupFile = config.getPrefsMoFile();
    }

    @Override
    protected void save() {
        super.save();
        final ManagedFile backupFile = this.backupFile;
        if (backupFile != null) {
            try {
                // Copies the file that super.save just wrote, so the backup holds the same version
                // number as the primary.
                backupFile.copyFrom(file);
            } catch (IOException e) {
                Logger.error("MainProcessStorage", "Failed overlay to backup file:" + backupFile.getPath());
            }
        }
    }

    @Override
    public void markInitialized() {
        super.markInitialized();
        final ManagedFile backupFile = this.backupFile;
        if (backupFile != null) {
            long currentVersion = getVersion();
            try {
                final JSONObject backup = new JSONObject(backupFile.readText());
                // A backup without PREFS_VERSION throws JSONException and skips the overlay.
                // Example: primary at 7 and backup at 9 copies every backup key, including the
                // version, and marks the map dirty; the next idle save then writes 10 to both
                // files.
                if (backup.getLong("PREFS_VERSION") > currentVersion) {
                    overlayJson(backup, true);
                }
            } catch (JSONException e) {
                Logger.error("MainProcessStorage", "Failed with backup json:" + backupFile.getPath());
            } catch (IOException e) {
                Logger.error("MainProcessStorage", "Failed read backup file:" + backupFile.getPath());
            }
        }
    }
}
