/*
 * Caches a media's comment list in SerializableCache as one JSON string, under a key built from
 * the media id, and rebuilds it with Gson. loadComments returns null when nothing is cached, when
 * the value is not a string holding a JSON array, or when parsing throws. A parse failure also
 * clears the entry, so the same bad value is not parsed again.
 */
package com.renvozo.meipaimv.community.mediadetail.section.comment.action;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.util.GsonUtil;
import com.renvozo.meipaimv.util.cache.SerializableCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 评论列表快速本地缓存
 */
class CommentListCache {

    static List<CommentData> loadComments(long mediaId) {
        final Serializable comments = SerializableCache.get(cacheKey(mediaId));
        if (comments != null) {
            try {
                // Any other cached type or JSON shape falls through to null without clearing the
                // entry.
                if (comments instanceof String) {
                    String jsonStr = (String) comments;
                    JsonParser parser = new JsonParser();
                    JsonElement jElement = parser.parse(jsonStr);
                    if (jElement.isJsonArray()) {
                        JsonArray jsonArray = jElement.getAsJsonArray();
                        List<CommentData> commentDataList = new ArrayList<>();
                        for (JsonElement ele : jsonArray) {
                            CommentData commentData = GsonUtil.getGson().fromJson(ele, CommentData.class);
                            // Elements that Gson maps to null are dropped, so the list can be
                            // shorter than the array.
                            if (commentData != null) {
                                commentDataList.add(commentData);
                            }
                        }
                        return commentDataList;
                    }
                }
            } catch (Exception e) {
                SerializableCache.put((Serializable) null, cacheKey(mediaId));
            }
        }
        return null;
    }

    static void saveComments(long mediaId, @NonNull List<CommentData> comments) {
        // Overwrites any earlier list for this media with the whole new list.
        SerializableCache.put(GsonUtil.getGson().toJson(comments), cacheKey(mediaId));
    }

    static void clearComments(long mediaId) {
        SerializableCache.put((Serializable) null, cacheKey(mediaId));
    }

    private static String cacheKey(long mediaId) {
        // e.g. media id 42 gives "comment_list_42".
        return String.format(Locale.getDefault(), "comment_list_%d", mediaId);
    }

}
