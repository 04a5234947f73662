/*
 * Parses '&'-joined key=value text into a HashMap, decoding each value as UTF-8.
 */
package com.renvozo.library.analytics.sdk.deviceinfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Reads "key=value&..." (the form {@link StringUtil#toText} writes) into a map.
     */
    public static Map<String, String> parseParams(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' or with an empty key is skipped, so "a=1&=2&b" gives only {a=1}.
            if (eq <= 0) {
                continue;
            }
            try {
                // The text is split at the first '=', so "k=a=b" gives the value "a=b", and a
                // repeated key keeps its last value. A malformed percent escape throws
                // IllegalArgumentException and only that pair is dropped.
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException ignore) {
            }
        }
        return params;
    }
}
