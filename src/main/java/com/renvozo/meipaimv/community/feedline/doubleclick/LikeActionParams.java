/*
 * Bundles what LikeActionHelper needs for one toggle: the media, a position holder whose position
 * becomes the createLike channel id, and optional view references and busy holder. The media and
 * position are fixed at construction; the other two may be null.
 */
package com.renvozo.meipaimv.community.feedline.doubleclick;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.position.PositionHolder;

/**
 * 封装点赞时需要用到的业务参数和视图引用
 */
public class LikeActionParams {
    @NonNull
    private final MediaBean media;
    @NonNull
    private final PositionHolder feedContext;

    @Nullable
    private LikeViewRefs viewRefs;
    /**
     * When null, performLike never treats a request as busy.
     */
    @Nullable
    private BusyStateHolder busyState;

    public LikeActionParams(@NonNull MediaBean media, @NonNull PositionHolder feedContext) {
        this.media = media;
        this.feedContext = feedContext;
    }

    @Nullable
    public LikeViewRefs getViewRefs() {
        return viewRefs;
    }

    @NonNull
    public MediaBean getMedia() {
        return media;
    }

    @NonNull
    public PositionHolder getFeedContext() {
        return feedContext;
    }


    @Nullable
    public BusyStateHolder getBusyState() {
        return busyState;
    }
}
