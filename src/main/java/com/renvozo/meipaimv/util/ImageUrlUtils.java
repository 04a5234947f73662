/*
 * Tests URLs against the .jpg, .gif and .png suffixes, and cuts away anything after a suffix found
 * inside the URL so that the result ends with it.
 */
package com.renvozo.meipaimv.util;

import android.support.annotation.NonNull;

public class ImageUrlUtils {

    private static final String[] IMAGE_SUFFIXES = new String[]{".jpg", ".gif", ".png"};

    /**
     * Returns true only when the URL ends with none of the three suffixes.
     */
    public static boolean hasNoImageSuffix(@NonNull String url) {
        boolean result = true;
        for (String suffix : IMAGE_SUFFIXES) {
            if (url.endsWith(suffix)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static String trimToImageSuffix(@NonNull String url) {
        String result = url;
        String suffix;
        int length = IMAGE_SUFFIXES.length;
        for (int index = 0; index < length; index++) {
            suffix = IMAGE_SUFFIXES[index];
            if (result.contains(suffix) && !result.endsWith(suffix)) {
                // Drops everything from the suffix onward and keeps the suffix, so "a.jpg?w=1"
                // becomes "a.jpg".
                result = result.replaceAll(suffix + ".*", suffix);
            }
            // Once the result ends with a suffix, the remaining suffixes are not tried.
            if (!hasNoImageSuffix(result)) {
                break;
            }
        }
        return result;
    }
}
