/*
 * Sends a like request for a detail-page media item through LikeActionHelper. The request's
 * position comes from the praise source in the launch statistics, and the resulting like state is
 * mirrored onto the media info layout.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.action;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.renvozo.meipaimv.community.feedline.doubleclick.LikeActionHelper;
import com.renvozo.meipaimv.community.feedline.doubleclick.LikeActionParams;
import com.renvozo.meipaimv.community.feedline.position.PositionHolder;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.section.media.viewmodel.MediaInfoLayout;

/**
 * Wraps LikeActionHelper for the detail page. It tags the request with the praise source from
 * the launch statistics.
 */
public class LikeActionHandler {
    private final FragmentActivity activity;
    private final LaunchParams launchParams;

    public LikeActionHandler(@NonNull FragmentActivity activity, @NonNull LaunchParams params) {
        this.activity = activity;
        this.launchParams = params;
    }

    /**
     * Does nothing when the item has no media bean. Each call builds a new helper bound to the
     * activity given at construction and hands it the params.
     */
    public void praiseMedia(@NonNull final MediaData data, @NonNull final MediaInfoLayout layout) {
        if (data.getMediaBean() != null) {
            PositionHolder positionHolder = new PositionHolder();
            positionHolder.setPosition(launchParams.statistics.praiseFrom);
            LikeActionParams params = new LikeActionParams(data.getMediaBean(), positionHolder);
            new LikeActionHelper(activity) {

                @Override
                protected void updateLikeIcon(ImageView e, boolean isPraised) {
                    super.updateLikeIcon(e, isPraised);
                    // The layout may show a different item by the time the helper reports back.
                    // The icon changes only when the shown item has the same data id as the item
                    // that was liked.
                    if (layout.getShowMediaData() != null &&
                            layout.getShowMediaData().getDataId() == data.getDataId()) {
                        layout.setLikeIcon(isPraised);
                    }
                }
            }.handleLike(params);
        }
    }
}
