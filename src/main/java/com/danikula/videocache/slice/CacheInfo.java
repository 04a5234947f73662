/*
 * Holds the saved state of a partial download (total size, bitrate info and downloaded byte
 * ranges) and converts it to and from JSON. toJson writes the ranges as one flat array of
 * start/end pairs. fromJson reads those pairs back as new DataSlice objects and appends them to
 * the existing list.
 */
package com.danikula.videocache.slice;

import com.renvozo.chaos.dispatch.model.Bitrate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class CacheInfo {

    public Bitrate mediaInfo;

    public int fileSize;

    public ArrayList<DataSlice> slices;

    /**
     * Returns null if a JSONException occurs. Empty slices are skipped: [0,100) and [200,200) are
     * written as [0,100].
     */
    public static String toJson(CacheInfo info) {
        String out = null;
        JSONObject objInfo = new JSONObject();

        try {
            objInfo.put("fileSize", info.fileSize);
            objInfo.put("bitrateBean", Bitrate.toJson(info.mediaInfo));

            JSONArray slices = new JSONArray();
            for (int i = 0; i < info.slices.size(); i++) {
                DataSlice slice = info.slices.get(i);
                if (slice.end > slice.start) {
                    slices.put(slice.start);
                    slices.put(slice.end);
                }
            }
            objInfo.put("slices", slices);

            out = objInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Bitrate.fromJson receives info.mediaInfo rather than returning an object, so the caller sets
     * mediaInfo first, as ProxyFileCache.initSlices does. The slice array is read only when its
     * length is non-zero and even, so an odd-length array is ignored. A failure part-way through
     * keeps the pairs already read.
     */
    public static void fromJson(CacheInfo info, JSONObject object) {
        // A missing value gives 0, which never matches the size ProxyFileCache checks on restore,
        // so restored slices are then dropped.
        info.fileSize = object.optInt("fileSize", 0);
        Bitrate.fromJson(info.mediaInfo, object.optJSONObject("bitrateBean"));

        JSONArray slices = object.optJSONArray("slices");
        if (info.slices == null) {
            info.slices = new ArrayList<>();
        }
        if (slices != null && slices.length() != 0 && (slices.length() % 2 == 0)) {
            try {
                for (int i = 0; i < slices.length(); i += 2) {
                    int start = slices.getInt(i);
                    int end = slices.getInt(i + 1);
                    DataSlice dataSlice = new DataSlice(start, end);
                    info.slices.add(dataSlice);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
