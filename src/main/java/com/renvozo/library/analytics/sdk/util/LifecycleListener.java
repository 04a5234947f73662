/*
 * Paired callbacks that an implementer receives as the app starts and stops.
 */
package com.renvozo.library.analytics.sdk.util;

/**
 * The app as a whole going to the foreground (start) and to the background (stop).
 */
public interface LifecycleListener {

    void onStart();

    void onStop();
}
