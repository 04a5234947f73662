/*
 * Holds one string key; the no-argument constructor leaves it null.
 */
package com.renvozo.meipaimv.event;

public class KeyHolder {
    private String key;

    public KeyHolder() {
    }

    public KeyHolder(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
