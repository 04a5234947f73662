package com.renvozo.secret;

import android.content.Context;

/**
 * Stand-in for the native secret library's crypto setup. There is no native library to set up.
 */
public final class MTCryptConfig {

    private static volatile boolean initialized;

    private MTCryptConfig() {
    }

    public static void init(Context context) {
        initialized = context != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
