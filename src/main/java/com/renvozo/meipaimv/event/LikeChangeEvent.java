/*
 * Carries one MediaBean, fixed at construction since there is no setter; receivers must expect
 * null from the no-argument constructor.
 */
package com.renvozo.meipaimv.event;

import com.renvozo.meipaimv.bean.MediaBean;

/**
 * Event with a media bean; the no-argument constructor leaves it null.
 */
public class LikeChangeEvent {
    private MediaBean media;

    public LikeChangeEvent() {
    }

    public LikeChangeEvent(MediaBean media) {
        this.media = media;
    }

    public MediaBean getMedia() {
        return media;
    }
}
