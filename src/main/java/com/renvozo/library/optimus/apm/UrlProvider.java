/*
 * Chooses the collector URL from meta-data or from the environment flag.
 */
package com.renvozo.library.optimus.apm;

import com.renvozo.library.util.app.MediaUtils;

/**
 * The collector URL used while no upload URL is set on the ReportConfig: the manifest's meta-data
 * APM_UPLOAD_URL when given, else the production or test collector.
 */
public class UrlProvider {

    private static final String URL = "https://apm.example/apm/upload";
    private static final String TEST_URL = "https://apm-test.example/apm/upload";

    public static String getDefaultUrl(final boolean testEnvironment) {
        String url = MediaUtils.getMetaData("APM_UPLOAD_URL");
        // Any meta-data value wins, even when testEnvironment is true; only its absence lets the
        // flag choose between TEST_URL and URL.
        if (url != null) {
            return url;
        }
        return testEnvironment ? TEST_URL : URL;
    }
}
