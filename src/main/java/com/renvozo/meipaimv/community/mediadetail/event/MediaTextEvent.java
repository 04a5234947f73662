/*
 * Immutable event that carries a text together with a Result telling what happened to a media
 * item. Result is an empty marker interface. Its three implementations here, for hide, show and
 * update, each hold only a non-null media object, so receivers tell them apart by type.
 */
package com.renvozo.meipaimv.community.mediadetail.event;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

public class MediaTextEvent {
    public final String text;
    public final Result event;

    public MediaTextEvent(String text, @NonNull Result event) {
        this.text = text;
        this.event = event;
    }


    public interface Result {
    }

    public static class MediaHideEvent implements Result {
        public final MediaData media;

        public MediaHideEvent(@NonNull MediaData media) {
            this.media = media;
        }
    }


    public static class MediaShowEvent implements Result {
        public final MediaData media;

        public MediaShowEvent(@NonNull MediaData media) {
            this.media = media;
        }
    }

    public static class MediaUpdateEvent implements Result {
        public final MediaData media;

        public MediaUpdateEvent(@NonNull MediaData media) {
            this.media = media;
        }
    }

}
