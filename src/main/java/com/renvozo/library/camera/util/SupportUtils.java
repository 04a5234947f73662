/*
 * Tests whether a value is in a list of supported values.
 */
package com.renvozo.library.camera.util;

import java.util.List;

public final class SupportUtils {

    private SupportUtils() {
    }

    /**
     * Whether the value is one of the supported ones; a null value or list supports nothing.
     */
    public static <T> boolean isSupported(T value, List<T> supportedValues) {
        // contains compares with equals, so the Integer 30 matches a list that holds 30.
        return value != null && supportedValues != null && supportedValues.contains(value);
    }
}
