/*
 * Reads a media file's duration in milliseconds with MediaMetadataRetriever, and reports -1 rather
 * than throwing.
 */
package com.renvozo.meipaimv.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;

/**
 * 获取媒体文件信息工具类
 */
public class MediaDurationUtil {
    private static final Object lock = new Object();

    /**
     * 获取视频或音频的时长
     *
     * @param path 视频或音频的路径
     * @return -1 表示失败，其他长度代表真实时长，单位毫秒
     */
    public static long getMediaDuration(String path) {
        // Stays -1 when the file is missing, when the metadata value is not numeric, or when the
        // retriever throws.
        long duration = -1;
        if (!fileExists(path)) {
            Debug.error("MediaMetadataUtil", "getMediaDuration [" + path + "] file not exist!");
        } else {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The retriever is released before the string is parsed.
                retriever.release();
                if (TextFormatUtil.isNumeric(durationStr)) {
                    duration = Long.parseLong(durationStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    /**
     * Null or empty paths count as missing without touching the file system.
     */
    private static boolean fileExists(String sourcePath) {
        boolean result = false;
        if (!TextUtils.isEmpty(sourcePath)) {
            File file = new File(sourcePath);
            result = file.exists();
        }
        return result;
    }
}
