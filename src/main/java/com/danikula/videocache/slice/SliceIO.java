/*
 * Persists a partial download's slices, total size and media info as CacheInfo JSON in a side
 * file. load fills an existing CacheInfo in place, and save rewrites the whole file.
 */
package com.danikula.videocache.slice;

import com.renvozo.chaos.dispatch.model.Bitrate;
import com.renvozo.chaos.util.ChaosLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads and writes the ".slice" file: a partial download's ranges as CacheInfo JSON.
 */
public class SliceIO {

    public static void load(File file, CacheInfo info) {
        // A missing file leaves info as it was.
        if (!file.isFile()) {
            return;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // The loop handles short reads; if the file shrinks meanwhile, reading ends early and
            // only the bytes read are parsed.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            CacheInfo.fromJson(info, new JSONObject(new String(bytes, 0, read, "UTF-8")));
        } catch (Exception e) {
            ChaosLog.logError("slice file unreadable " + file + " " + e);
        }
    }

    public static void save(ArrayList<DataSlice> slices, String path, int fileSize, Bitrate mediaInfo) {
        CacheInfo info = new CacheInfo();
        info.slices = slices;
        info.fileSize = fileSize;
        info.mediaInfo = mediaInfo;
        String json = CacheInfo.toJson(info);
        // When CacheInfo gives no JSON, nothing is written and the old file stays.
        if (json == null) {
            return;
        }
        // FileOutputStream truncates the file first, so the new JSON fully replaces the old.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(json.getBytes("UTF-8"));
        } catch (IOException e) {
            ChaosLog.logError("slice file not written " + path + " " + e);
        }
    }
}
