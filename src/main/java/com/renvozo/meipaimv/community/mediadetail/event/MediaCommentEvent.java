/*
 * Immutable event that pairs a comment with its media. The comment is marked non-null, while the
 * media has no such mark.
 */
package com.renvozo.meipaimv.community.mediadetail.event;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

public class MediaCommentEvent {
    public final MediaData media;
    public final CommentData comment;

    public MediaCommentEvent(MediaData media, @NonNull CommentData comment) {
        this.media = media;
        this.comment = comment;
    }
}
