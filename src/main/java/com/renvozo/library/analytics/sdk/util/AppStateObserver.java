/*
 * A single-method observer of int state codes, reached through an ObserverGroup proxy.
 */
package com.renvozo.library.analytics.sdk.util;

/**
 * App state changes: 101 to the background, 102 to the foreground, 103 an event stored.
 */
public interface AppStateObserver {

    void onAppStateChanged(int state);
}
