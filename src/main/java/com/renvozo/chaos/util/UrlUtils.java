/*
 * String helpers for transfer and request handling: a speed formula, query stripping, flattening a
 * JSON object into a string map, and extracting a URI's path or host with Android's Uri parser.
 */
package com.renvozo.chaos.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlUtils {
    public static int calcSpeed(long bytes, long ms) {
        // Divides bytes by ms as integers first, then scales by 1000/1024, giving KiB per second
        // truncated. For example, 5000 bytes over 1000 ms is 5 × 0.9765625, which truncates to 4.
        // Zero or negative ms gives 0.
        return ms <= 0 ? 0 : (int)((bytes / ms) * 0.9765625f);
    }

    public static String stripQuery(String url) {
        // Removes everything from the first '?' onward, so "a/b?x=1" becomes "a/b". Null or empty
        // input gives "".
        return TextUtils.isEmpty(url) ? "" : url.replaceAll("\\?.*", "");
    }

    /**
     * Returns null for a null object. A value that is not a String is stored as its string form.
     */
    public static HashMap<String, String> toHashMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        HashMap<String, String> hashMap = new HashMap<String, String>();

        Iterator iterator = jsonObject.keys();
        while(iterator.hasNext()){
            String key = String.valueOf(iterator.next());
            try {
                // If getString throws for a key, the key is logged and left out of the map, and
                // the loop moves on to the next key.
                String value = jsonObject.getString(key);
                hashMap.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hashMap;
    }

    public static HashMap<String,String> parseJsonToMap(String jsonStr){
        // Returns null for null, empty or malformed input, so callers must check for null.
        HashMap<String, String> map = null;
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                map = toHashMap(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }


    public static String getUriPath(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        String path = Uri.parse(uri).getPath();
        if (path != null && path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    public static String getUriHost(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        // Returns null for empty input, and otherwise whatever host Uri.parse finds.
        return Uri.parse(uri).getHost();
    }
}
