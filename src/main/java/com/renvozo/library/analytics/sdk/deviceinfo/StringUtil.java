/*
 * Joins string arrays with a separator and writes a map as key=value pairs joined by '&'. Keys are
 * written raw and only the values are URL-encoded, which is the form UrlUtils.parseParams decodes.
 */
package com.renvozo.library.analytics.sdk.deviceinfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Joining strings, and the query-string text form that {@link UrlUtils#parseParams} reads back.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static String join(String[] values, char separator) {
        // The char form simply delegates to the String form.
        return join(values, String.valueOf(separator));
    }

    public static String join(String[] values, String separator) {
        if (values == null) {
            // A null array gives null and an empty array gives "". A null element appears as the
            // text "null".
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * "key=value&..." with URL-encoded values; null values are left out.
     */
    public static String toText(Map<String, String> values) {
        StringBuilder sb = new StringBuilder();
        // Pairs are written in the map's own iteration order.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                // URLEncoder turns a space into '+' and '&' into "%26". Keys are not encoded, so
                // they must not contain '=' or '&' if the text is to read back the same.
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
