/*
 * Keeps one list of recommendations as a JSON string in SerializableCache under a fixed key.
 * writeCache serializes the whole list with the shared Gson, and each write replaces the previous
 * one. readCache parses the string back element by element and skips elements that turn into null.
 * It returns null when nothing is stored, when the stored value is not a String, or when the
 * string is not a JSON array.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.medialist.recommend;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renvozo.meipaimv.bean.MediaRecommendBean;
import com.renvozo.meipaimv.util.GsonUtil;
import com.renvozo.meipaimv.util.cache.SerializableCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐视频专用缓存机制，最多缓存一页数据，每次刷新都会写缓存。
 */
class RecommendCache {
    private final static String RECOMMEND_CACHE_KEY = "media_recommend_list";

    static List<MediaRecommendBean> readCache() {
        Serializable o = SerializableCache.get(RECOMMEND_CACHE_KEY);
        if (o != null) {
            try {
                if (o instanceof String) {
                    JsonParser jsonParser = new JsonParser();
                    JsonElement jsonElement = jsonParser.parse((String) o);
                    if (jsonElement.isJsonArray()) {
                        JsonArray jsonArray = jsonElement.getAsJsonArray();
                        List<MediaRecommendBean> list = new ArrayList<>();
                        for (JsonElement e : jsonArray) {
                            MediaRecommendBean recommendBean = GsonUtil.getGson().fromJson(e, MediaRecommendBean.class);
                            if (recommendBean != null) {
                                list.add(recommendBean);
                            }
                        }
                        return list;
                    }
                }
            } catch (Exception e) {
                // On any parse failure the stored entry is overwritten with null, so later reads
                // skip the broken data and return null.
                SerializableCache.put(null, RECOMMEND_CACHE_KEY);
            }
        }
        return null;
    }

    static void writeCache(@NonNull List<MediaRecommendBean> data) {
        SerializableCache.put(GsonUtil.getGson().toJson(data), RECOMMEND_CACHE_KEY);
    }
}
