/*
 * Pairs a value with a creation time in milliseconds, taken from System.currentTimeMillis when no
 * timestamp is passed.
 */
package com.renvozo.library.analytics.sdk.util;

public class Timestamped<Param> {

    public final long timestamp;

    public final Param value;

    public Timestamped(Param value) {
        this(value, System.currentTimeMillis());
    }

    public Timestamped(Param value, Long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }
}
