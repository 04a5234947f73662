/*
 * Mutable record of the video now playing, when it started and whether playback began from
 * scrolling.
 */
package com.renvozo.meipaimv.community.state;

import com.renvozo.meipaimv.bean.MediaBean;

public class PlaybackState {
    private long startTime;//开始播放的时间
    private MediaBean media;//正在播放的视频
    private boolean fromScroll;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }

    public void setFromScroll(boolean fromScroll) {
        this.fromScroll = fromScroll;
    }

    public boolean isFromScroll() {
        return fromScroll;
    }

    public MediaBean getMedia() {
        return media;
    }

    /**
     * Clears the start time and the media, but leaves the scroll flag as it was.
     */
    public void reset() {
        setStartTime(0L);
        setMedia(null);
    }
}
