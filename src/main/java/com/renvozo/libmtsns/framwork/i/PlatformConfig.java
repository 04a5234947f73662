/*
 * The base holder for per-platform settings; subclasses add setters, and the XML loader fills
 * AppKey through setAppKey.
 */
package com.renvozo.libmtsns.framwork.i;

/**
 * Settings of one platform, read from assets/sns_platforms.xml by SnsXmlParser: each attribute of a
 * platform's entry goes to the setter of the same name.
 */
public class PlatformConfig {
    private String AppKey;

    public String getAppKey() {
        return AppKey;
    }

    public void setAppKey(String appKey) {
        AppKey = appKey;
    }
}
