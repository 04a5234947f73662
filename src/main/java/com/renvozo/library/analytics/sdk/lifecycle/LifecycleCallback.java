/*
 * Receives the create, start, stop and destroy steps of a lifecycle, each with one value.
 */
package com.renvozo.library.analytics.sdk.lifecycle;

public interface LifecycleCallback<T> {

    void onCreate(T value);

    void onStart(T value);

    void onStop(T value);

    void onDestroy(T value);
}
