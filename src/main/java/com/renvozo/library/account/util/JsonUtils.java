/*
 * Wraps one shared Gson instance for converting objects to and from JSON.
 */
package com.renvozo.library.account.util;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

public final class JsonUtils {
    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> ArrayList<T> fromJsonList(String json, Class<T> type) {
        // Builds the ArrayList<T> type at run time, since a class literal cannot carry the element
        // type.
        ParameterizedType listType = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, type);
        return gson.fromJson(json, listType);
    }
}
