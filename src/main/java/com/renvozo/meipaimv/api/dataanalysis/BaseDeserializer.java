/*
 * Turns JSON into T in two passes: parseType runs GsonUtil's shared Gson over the whole element,
 * then the subclass's fillExtra patches the bean from the same tree. The small getters delegate to
 * JsonHelper, so a missing or mistyped key yields null or 0 instead of throwing.
 */
package com.renvozo.meipaimv.api.dataanalysis;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.renvozo.meipaimv.util.GsonUtil;

import java.lang.reflect.Type;

public abstract class BaseDeserializer<T> implements JsonDeserializer<T> {


    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        T info = parseType(json, typeOfT);
        // The element must be a JSON object: getAsJsonObject throws for arrays, primitives and
        // JSON null, and only after the full Gson parse has already run.
        fillExtra(info, json.getAsJsonObject());
        return info;
    }

    abstract void fillExtra(T bean, JsonObject jsonObject);

    T parseType(JsonElement json, Type typeOfT) {
        return GsonUtil.getGson().fromJson(json, typeOfT);
    }

    <I> I parseAs(JsonElement json, Class<I> classOf) {
        return GsonUtil.getGson().fromJson(json, classOf);
    }

    String getString(JsonObject jsonObject, String key) {
        return JsonHelper.getString(jsonObject, key);
    }

    long getLong(JsonObject jsonObject, String key) {
        return JsonHelper.getLong(jsonObject, key);
    }

    JsonObject getJsonObject(JsonObject jsonObject, String key) {
        return JsonHelper.getJsonObject(jsonObject, key);
    }

}
