/*
 * Wraps a JSONObject in a Snapshot whose getters return a default instead of throwing.
 */
package com.renvozo.library.analytics.sdk.deviceinfo;

import org.json.JSONObject;

/**
 * The device parameters of the old stores' files.
 */
public final class DeviceParams {

    private DeviceParams() {
    }

    public static Snapshot parse(JSONObject json) {
        return new Snapshot(json);
    }

    public static final class Snapshot {
        private final JSONObject json;

        Snapshot(JSONObject json) {
            this.json = json;
        }

        public String getString(String key, String defaultValue) {
            // A key that holds JSON null gives defaultValue rather than the text "null". Numbers
            // and booleans come back in their string form.
            return json.has(key) && !json.isNull(key) ? json.optString(key, defaultValue) : defaultValue;
        }

        public long getLong(String key, long defaultValue) {
            // optLong gives defaultValue for a missing key or a value that is not a number. A
            // numeric string such as "42" is converted to 42.
            return json.optLong(key, defaultValue);
        }
    }
}
