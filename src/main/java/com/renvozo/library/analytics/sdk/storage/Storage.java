/*
 * A typed key/value store: each read takes a default, and each write returns a Storage so that
 * puts can be chained. It also extends Initializable.
 */
package com.renvozo.library.analytics.sdk.storage;

import com.renvozo.library.analytics.sdk.task.Initializable;

/**
 * A typed key/value store.
 */
interface Storage extends Initializable {

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    Storage putInt(String key, int value);

    Storage putLong(String key, long value);

    Storage putString(String key, String value);

    Storage putBoolean(String key, boolean value);
}
