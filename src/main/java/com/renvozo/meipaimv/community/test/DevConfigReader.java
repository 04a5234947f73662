/*
 * Reads single settings from properties files bundled in the app's assets under the "dev_config"
 * folder. openConfigStream builds the asset path with getConfigPath and opens it through the
 * application's AssetManager. readProperty loads that stream into a Properties object and looks up
 * one key, returning the caller's default when the file is missing, cannot be read or lacks the
 * key.
 */
package com.renvozo.meipaimv.community.test;

import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DevConfigReader {

    public static String getConfigPath(@NonNull String fileName) {
        return "dev_config" + File.separator + fileName;
    }

    public static String readProperty(String configPath, String key, String defaultValue) {
        String configItem = defaultValue;
        // configPath is a bare file name; openConfigStream adds the "dev_config" folder itself, so
        // a path that already has it would end up as dev_config/dev_config/name.
        InputStream inputStream = openConfigStream(configPath);
        if (inputStream != null) {
            Properties properties = new Properties();
            try {
                properties.load(inputStream);
                configItem = properties.getProperty(key, defaultValue);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return configItem;
    }

    @Nullable
    public static InputStream openConfigStream(String configPath) {
        InputStream inputStream = null;
        // An empty or null name, a null AssetManager or any exception from open all leave the
        // result null.
        if (!TextUtils.isEmpty(configPath)) {
            final AssetManager assets = BaseApplication.getApplication().getAssets();
            if (assets != null) {
                try {
                    inputStream = assets.open(getConfigPath(configPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return inputStream;
    }
}
