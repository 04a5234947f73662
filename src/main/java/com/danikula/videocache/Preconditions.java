/*
 * Null checks that return their argument so they can be used inline. requireAllNonNull stops at
 * the first null element.
 */
package com.danikula.videocache;

public final class Preconditions {
    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }

        return object;
    }

    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }

        return object;
    }

    public static void requireAllNonNull(Object... array) {
        for (Object item : array) {
            requireNonNull(item);
        }
    }
}
