/*
 * A plain data holder for one bitrate, with JSON helpers for the fields the dispatch fills in.
 */
package com.renvozo.chaos.dispatch.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bitrate of a video. As a candidate of a source: key ("800-H264"), value, codec and the url
 * built from it. As the bitrate a playback asks for: mode (0 no filter, -1 by strategy, above 0 a
 * fixed file at path), name, and what the dispatch gave (bitrate, index).
 */
public class Bitrate {
    public String key;
    public int value;
    public String codec;
    public String url;
    public int mode;
    public String name;
    public String path;
    public int bitrate;
    public int index;

    public String getUrl() {
        return url;
    }

    public static JSONObject toJson(Bitrate info) throws JSONException {
        JSONObject json = new JSONObject();
        // Only codec, bitrate, index and path are written; key, value, url, mode and name are not.
        // A null info gives an empty object.
        if (info != null) {
            json.put("codec", info.codec);
            json.put("bitrate", info.bitrate);
            json.put("index", info.index);
            json.put("path", info.path);
        }
        return json;
    }

    public static void fromJson(Bitrate info, JSONObject json) {
        if (info == null || json == null) {
            return;
        }
        // Fields absent from the JSON keep their current values, so a partial object updates only
        // what it carries; a null argument changes nothing.
        info.codec = json.optString("codec", info.codec);
        info.bitrate = json.optInt("bitrate", info.bitrate);
        info.index = json.optInt("index", info.index);
        info.path = json.optString("path", info.path);
    }

    @Override
    public String toString() {
        return "Bitrate{" + key + ", " + codec + ", " + value + ", mode " + mode + ", " + url + "}";
    }
}
