package com.renvozo.chaos.playback;

import com.renvozo.chaos.c.PlaybackListener;

/**
 * 对播放器记录的状态
 */
public interface SourceListener extends PlaybackListener {
    /**
     * 设置源信息
     *
     * @param sourceName 源名称
     * @param url        url
     */
    void setSourceInfo(String sourceName, String url);
}
