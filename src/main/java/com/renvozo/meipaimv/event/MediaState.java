/*
 * Wraps an optional MediaBean: the no-argument constructor leaves it null, and the other stores
 * the given bean.
 */
package com.renvozo.meipaimv.event;

import com.renvozo.meipaimv.bean.MediaBean;

public class MediaState {
    /**
     * Default id that every new instance starts with.
     */
    public final static Long NO_ID = -10L;
    private Long id = NO_ID;
    private MediaBean media = null;

    public MediaState(){}

    public MediaState(MediaBean mediaBean){
        this.media = mediaBean;
    }

    public MediaBean getMedia() {
        return media;
    }
}
