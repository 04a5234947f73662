/*
 * Carries a fixed key alongside HttpCallback; the subclass sets it once through the constructor
 * and getKey reads it back.
 */
package com.renvozo.network.http.task;

import com.renvozo.network.http.callback.HttpCallback;

/**
 * A callback with a key: the local file that a download writes, which lets HttpManager resume it.
 */
public abstract class KeyedCallback extends HttpCallback {

    private final String key;

    protected KeyedCallback(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
