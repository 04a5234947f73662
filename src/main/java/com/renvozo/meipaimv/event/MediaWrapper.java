package com.renvozo.meipaimv.event;

import com.renvozo.meipaimv.bean.MediaBean;

/**
 * Event with a media bean; the no-argument constructor leaves it null.
 */
public class MediaWrapper {
    private MediaBean media;

    public MediaWrapper() {
    }

    public MediaWrapper(MediaBean media) {
        this.media = media;
    }

    public MediaBean getMedia() {
        return media;
    }
}
