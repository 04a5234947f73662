/*
 * Supplies the fixed SDK version string sent with each policy request.
 */
package com.renvozo.webcore;

/**
 * SDK 信息
 */
public class SdkInfo {

    public static String getSdkVersion() {
        return "1.0.11";
    }

}
