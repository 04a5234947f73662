/*
 * Static settings available before any AnalyticsContext exists: a debug flag and the external
 * storage root, both public and writable, plus a lookup for the old stores' preferences.
 * AnalyticsContext reads externalRootPath when it builds, so any change to it must happen before
 * that.
 */
package com.renvozo.library.analytics.sdk.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.annotation.Nullable;

import java.io.File;

/**
 * Process-wide settings read before the context exists.
 */
public final class ContentConfig {

    /**
     * Set when the client reads its config file.
     */
    public static boolean debugMode = false;

    private ContentConfig() {
    }

    public static final class StoragePaths {

        /**
         * The external storage root that holds AnalyticsConfig.xml and the old stores' .analytics
         * folder; null when there is no external storage.
         */
        public static String externalRootPath = defaultExternalRoot();

        private StoragePaths() {
        }

        /**
         * Computed once when the class loads. A missing directory or a RuntimeException from
         * Environment gives null instead of failing class initialization.
         */
        private static String defaultExternalRoot() {
            try {
                File dir = Environment.getExternalStorageDirectory();
                return dir == null ? null : dir.getAbsolutePath();
            } catch (RuntimeException e) {
                return null;
            }
        }

        /**
         * The old stores' preferences ("analytics_<appKey>"), or null when the app never wrote them.
         */
        @Nullable
        public static SharedPreferences getExistingSharedPrefs(Context context, String appKey) {
            String name = "analytics_" + appKey;
            File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
            // getSharedPreferences returns an object even when no file exists, so the file is
            // checked first. For key K the file is dataDir/shared_prefs/analytics_K.xml.
            if (!new File(dir, name + ".xml").exists()) {
                return null;
            }
            return context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }
}
