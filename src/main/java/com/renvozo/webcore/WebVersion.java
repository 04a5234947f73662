/*
 * Holds the version string that TbsManager.getTbsSdkVersion reads by reflection.
 */
package com.renvozo.webcore;

public final class WebVersion {
    public static final String a = "v3.5.0.1004_43500";
}
