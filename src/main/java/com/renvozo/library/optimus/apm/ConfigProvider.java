/*
 * Builds one holder of the APM settings from the running package: create reads the application's
 * meta-data and version code, and the getters only return what it stored. A setting absent from
 * the manifest stays null, or 0 for the numbers.
 */
package com.renvozo.library.optimus.apm;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's APM credentials: read from the manifest's meta-data (APM_APP_KEY, APM_APP_SECRET,
 * APM_CHANNEL, APM_PUBLISH_CHANNEL, APM_PLATFORM_ID), the version from the package.
 */
public class ConfigProvider {

    private String appKey;
    private String appSecret;
    private String channel;
    private String publishChannel;
    private int platformId;
    private int appVersion;

    public static ConfigProvider create(final Application application) {
        ConfigProvider provider = new ConfigProvider();
        PackageManager pm = application.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data at all an empty Bundle stands in, so every getString below returns
            // null and getInt returns 0 instead of failing.
            Bundle meta = info.metaData != null ? info.metaData : new Bundle();
            provider.appKey = meta.getString("APM_APP_KEY");
            provider.appSecret = meta.getString("APM_APP_SECRET");
            provider.channel = meta.getString("APM_CHANNEL");
            provider.publishChannel = meta.getString("APM_PUBLISH_CHANNEL");
            // getInt reads only integer meta-data; a value stored as text gives 0.
            provider.platformId = meta.getInt("APM_PLATFORM_ID");
            PackageInfo packageInfo = pm.getPackageInfo(application.getPackageName(), 0);
            provider.appVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package is not found, the stack trace is printed and the provider is
            // still returned, with whatever fields were set before the failure.
            e.printStackTrace();
        }
        return provider;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getChannel() {
        return channel;
    }

    public String getPublishChannel() {
        return publishChannel;
    }

    public int getPlatformId() {
        return platformId;
    }

    public int getAppVersion() {
        return appVersion;
    }
}
