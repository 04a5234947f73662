/*
 * Immutable event that names a selected media object, which is marked non-null.
 */
package com.renvozo.meipaimv.community.mediadetail.event;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

public class MediaSelectEvent {
    public final MediaData media;

    public MediaSelectEvent(@NonNull MediaData media) {
        this.media = media;
    }
}
