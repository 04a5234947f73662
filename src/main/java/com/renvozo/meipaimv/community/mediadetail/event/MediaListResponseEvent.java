package com.renvozo.meipaimv.community.mediadetail.event;

import android.support.annotation.Nullable;

import com.renvozo.meipaimv.community.mediadetail.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;

import java.util.List;

/**
 * A media list controller's answer to a {@link StateEvent}, tagged with the signal tower id the
 * request came on. replace marks a list that stands in for the whole list at once (a cached page
 * shown before the network one).
 */
public class MediaListResponseEvent {
    public final String signalTowerId;
    @Nullable
    public final List<MediaData> mediaList;
    @Nullable
    public final ErrorData error;
    public final boolean refresh;
    public final boolean replace;

    public MediaListResponseEvent(String signalTowerId, @Nullable List<MediaData> mediaList,
                                  @Nullable ErrorData error, boolean refresh, boolean replace) {
        this.signalTowerId = signalTowerId;
        this.mediaList = mediaList;
        this.error = error;
        this.refresh = refresh;
        this.replace = replace;
    }
}
