/*
 * An immutable parsed form of a dispatch answer, built only through parse. It keeps the raw body
 * and its url beside the parsed lines, so DispatchClient can store the answer and later reparse
 * it.
 */
package com.renvozo.chaos.dispatch.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The dispatch server's answer for one video: its lines in order of preference.
 * Body: {"sources":[{"url":..,"host":..,"base_url":..,"bitrates":{"800-H264":"v_800.mp4",..}},..]}.
 */
public class DispatchBean {
    private final String dispatchUrl;
    private final String body;
    private final MediaSource[] sources;

    private DispatchBean(String dispatchUrl, String body, MediaSource[] sources) {
        this.dispatchUrl = dispatchUrl;
        this.body = body;
        this.sources = sources;
    }

    /**
     * Returns null for a body that does not parse or has no source.
     */
    public static DispatchBean parse(String body, String dispatchUrl) {
        try {
            // A missing or non-array "sources", or invalid JSON, throws into the catch, so parse
            // returns null.
            JSONArray array = new JSONObject(body).getJSONArray("sources");
            if (array.length() == 0) {
                return null;
            }
            MediaSource[] sources = new MediaSource[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                HashMap<String, String> bitrates = null;
                // A source without a "bitrates" object gets null, not an empty map. Each entry
                // maps a bitrate key to its file name, for example "800-H264" to "v_800.mp4".
                JSONObject files = item.optJSONObject("bitrates");
                if (files != null) {
                    bitrates = new HashMap<>();
                    for (Iterator<String> keys = files.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        bitrates.put(key, files.getString(key));
                    }
                }
                // "url" is required, and its absence rejects the whole answer. A missing "host"
                // becomes null and a missing "base_url" an empty string. The array order is kept
                // in sources.
                sources[i] = new MediaSource(item.getString("url"), item.optString("host", null),
                        item.optString("base_url", ""), bitrates);
            }
            return new DispatchBean(dispatchUrl, body, sources);
        } catch (Exception e) {
            return null;
        }
    }

    public String getDispatchUrl() {
        return dispatchUrl;
    }

    public String getBody() {
        return body;
    }

    public MediaSource[] getSources() {
        return sources;
    }

    @Override
    public String toString() {
        return dispatchUrl + " " + sources.length + " sources";
    }
}
