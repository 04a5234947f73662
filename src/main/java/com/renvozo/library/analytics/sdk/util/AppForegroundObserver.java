/*
 * Two callbacks telling an observer that the app went to the foreground or the background.
 */
package com.renvozo.library.analytics.sdk.util;

public interface AppForegroundObserver {

    void onForeground();

    void onBackground();
}
