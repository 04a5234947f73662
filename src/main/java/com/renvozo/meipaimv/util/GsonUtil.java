/*
 * Holds one shared Gson instance. fromJson wraps it so that a parsing error prints a stack trace
 * and returns null instead of throwing.
 */
package com.renvozo.meipaimv.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static <T> T fromJson(String json, Type type) {
        T object = null;
        try {
            object = getGson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
