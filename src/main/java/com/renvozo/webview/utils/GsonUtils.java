/*
 * Holds one lazily created Gson shared by all callers, built on first use under a class lock;
 * fromJson prints and swallows any parse error and returns null, which callers must check.
 */
package com.renvozo.webview.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {
    private static Gson gson = null;

    public static Gson getGson() {
        initGson();
        return gson;
    }
    
    public static <T> T fromJson(String json, Type classOfT) {
        T value = null;
        try {
            value = getGson().fromJson(json, classOfT);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return value;
    }

    private static void initGson() {
        if (gson == null) {
            synchronized (GsonUtils.class) {
                if (gson == null) {
                    gson = new Gson();
                }
            }
        }
    }
}
