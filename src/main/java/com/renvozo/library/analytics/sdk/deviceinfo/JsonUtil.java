/*
 * Builds JsonWrapper objects around an org.json JSONObject, either parsed from text or given
 * directly. The getters take a default for a missing or unconvertible value. The putters swallow
 * JSONException and return the same wrapper, so several puts can be chained, as the device-info
 * modules do.
 */
package com.renvozo.library.analytics.sdk.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject with defaulting getters and putters that do not throw.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * Text that is not a JSON object gives an empty wrapper.
     */
    public static JsonWrapper parse(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            // Malformed text or a JSON array gives an empty object, so every later read returns
            // its default.
            object = new JSONObject();
        }
        return new JsonWrapper(object);
    }

    public static JsonWrapper wrap(JSONObject object) {
        return new JsonWrapper(object);
    }

    public static final class JsonWrapper {
        private final JSONObject object;

        JsonWrapper(JSONObject object) {
            this.object = object;
        }

        /**
         * Returns the wrapped object itself, so changes made through it show up in this wrapper.
         */
        public JSONObject getJsonObject() {
            return object;
        }

        public String getString(String key, String defaultValue) {
            // A key holding JSON null gives defaultValue, not the text "null".
            return object.has(key) && !object.isNull(key) ? object.optString(key, defaultValue) : defaultValue;
        }

        public int getInt(String key, int defaultValue) {
            // optInt converts numbers and numeric strings and truncates fractions, so 3.9 gives 3.
            // Anything else gives defaultValue.
            return object.optInt(key, defaultValue);
        }

        public long getLong(String key, long defaultValue) {
            return object.optLong(key, defaultValue);
        }

        public double getDouble(String key, double defaultValue) {
            return object.optDouble(key, defaultValue);
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            // Accepts a boolean or the strings "true" and "false", ignoring case; anything else
            // gives defaultValue.
            return object.optBoolean(key, defaultValue);
        }

        public JsonWrapper putString(String key, String value) {
            return put(key, value);
        }

        public JsonWrapper putInt(String key, int value) {
            return put(key, value);
        }

        public JsonWrapper putLong(String key, long value) {
            return put(key, value);
        }

        public JsonWrapper putBoolean(String key, boolean value) {
            return put(key, value);
        }

        private JsonWrapper put(String key, Object value) {
            // In org.json, putting a null value removes the key, so putString(key, null) clears
            // any earlier value. A JSONException from a null key is ignored, and the object is
            // left unchanged.
            try {
                object.put(key, value);
            } catch (JSONException ignore) {
            }
            return this;
        }
    }
}
