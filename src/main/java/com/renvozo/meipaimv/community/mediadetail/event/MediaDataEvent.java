/*
 * Immutable event that carries one media object and nothing else.
 */
package com.renvozo.meipaimv.community.mediadetail.event;

import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

public class MediaDataEvent {
    public final MediaData media;

    public MediaDataEvent(MediaData media) {
        this.media = media;
    }
}
