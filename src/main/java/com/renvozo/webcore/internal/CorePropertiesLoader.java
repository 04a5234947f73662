/*
 * Loads the core's properties file from the app's private directory on every call. Each call
 * returns a fresh Properties object, or null.
 */
package com.renvozo.webcore.internal;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the properties the TBS core leaves beside itself, {@code core.properties} in the app's
 * {@code app_tbs} folder (e.g. {@code core_packagename}, the app that shares its core).
 */
public class CorePropertiesLoader {

    /** Null when the core left no properties. */
    public static Properties load(Context context) {
        // getDir prefixes the name with app_, so tbs resolves to app_tbs, and it creates the
        // folder if it is absent.
        File file = new File(context.getDir("tbs", Context.MODE_PRIVATE), "core.properties");
        // A missing file, or a directory with that name, gives null.
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            properties.load(in);
            return properties;
        } catch (Exception e) {
            // A read or parse failure also yields null, so callers cannot tell it apart from a
            // missing file.
            return null;
        } finally {
            // The stream is closed on every path, and a failing close is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
