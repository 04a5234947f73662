/*
 * Immutable event that carries an updated comment together with its media. Unlike in
 * MediaCommentEvent, both are marked non-null.
 */
package com.renvozo.meipaimv.community.mediadetail.event;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

public class MediaCommentUpdateEvent {
    public final MediaData media;
    public final CommentData comment;

    public MediaCommentUpdateEvent(@NonNull MediaData media, @NonNull CommentData comment) {
        this.media = media;
        this.comment = comment;
    }
}
