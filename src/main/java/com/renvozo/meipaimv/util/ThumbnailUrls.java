/*
 * Turns an image URL into its 140-size thumbnail URL by appending a size suffix. The tag in that
 * suffix depends on whether the pre host is configured.
 */
package com.renvozo.meipaimv.util;

import android.text.TextUtils;

import com.renvozo.meipaimv.config.ApplicationConfigure;

public class ThumbnailUrls {
    
    private static final String thumbnailTag = ApplicationConfigure.isPreHost() ? "!sthumb" : "!sthumbwp";
    private static final String thumbSuffix60 = (thumbnailTag + "60");
    private static final String thumbSuffix140 = (thumbnailTag + "140");
    private static final String thumbSuffix320 = (thumbnailTag + "320");
    private static final String thumbSuffix480 = (thumbnailTag + "480");
    
    public static String toThumbnailUrl(String url) {
        // Empty input and the literal text "null" both yield null.
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            url = null;
        } else {
            if (ImageUrlUtils.hasNoImageSuffix(url)) {
                url = ImageUrlUtils.trimToImageSuffix(url);
            }
            // A URL that already contains the tag, at any size, is left as it is. Example: off the
            // pre host, x.jpg becomes x.jpg!sthumbwp140.
            if (!url.contains(thumbnailTag)) {
                url += thumbSuffix140;
            }
        }
        return url;
    }
}
