/*
 * Immutable result of an operation on a media item: the media plus a Result that tells which kind
 * of outcome it was. Result is an empty marker interface, implemented here by CommentResult, which
 * carries a comment, and by CommentErrorResult, which carries an error and a comment that may be
 * null.
 */
package com.renvozo.meipaimv.community.mediadetail.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.community.mediadetail.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

public class MediaResult {
    public final MediaData media;
    public final Result event;

    public MediaResult(@NonNull MediaData media, @NonNull Result event) {
        this.media = media;
        this.event = event;
    }

    public interface Result {
    }

    public static class CommentErrorResult implements Result {
        public final CommentData comment;
        public final ErrorData error;

        public CommentErrorResult(ErrorData error, @Nullable CommentData comment) {
            this.comment = comment;
            this.error = error;
        }
    }

    public static class CommentResult implements Result {
        public final CommentData comment;

        public CommentResult(CommentData comment) {
            this.comment = comment;
        }
    }
}
