/*
 * Null-aware string equality: two nulls are equal, and null never equals a string.
 */
package com.renvozo.library.analytics.sdk.deviceinfo;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
