/*
 * Builds Glide requests for media cover images and preloads the cover of the media a detail page
 * opens with. createCoverRequest is the shared builder: high priority, no animation, optional
 * centre crop. createCoverTarget loads through it straight into an ImageView. preloadCover finds
 * the launch media, sizes its cover with getScaledSize against the window and preloads it at that
 * size.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.cover;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.glide.GlideHelper;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.MediaCompat;

import java.util.List;

public class CoverLoader {
    private static final String TAG = CoverLoader.class.getSimpleName();

    @Nullable
    public static ViewTarget<ImageView, Drawable> createCoverTarget(@NonNull String coverPic,
                                                                    @NonNull ImageView imageView) {

        // Centre crop is always on here, and the view's own Context is the holder handed to
        // GlideHelper.
        RequestBuilder<Drawable> coverRequest = createCoverRequest(imageView.getContext(),
                coverPic,
                true);
        // into() starts the load and returns the target bound to the view; null comes back only
        // when GlideHelper.load gave no request.
        return coverRequest != null ? coverRequest.into(imageView) : null;

    }

    /**
     * The holder is passed as is to GlideHelper.load, so an Activity or a Context both work here;
     * the result is null whenever that call returns null.
     */
    @Nullable
    public static <T> RequestBuilder<Drawable> createCoverRequest(@NonNull T holder,
                                                                  @NonNull String coverPic,
                                                                  boolean isCenterCrop) {
        RequestOptions requestOptions = RequestOptions.priorityOf(Priority.HIGH)
                .dontAnimate();
        RequestBuilder<Drawable> coverRequest = GlideHelper.load(holder, coverPic, requestOptions);
        // Centre crop is added only when asked for; preload callers pass false, so their requests
        // stay uncropped.
        if (coverRequest != null && isCenterCrop) {
            return coverRequest.apply(RequestOptions.centerCropTransform());
        }
        return coverRequest;
    }

    public static String getCoverPic(@NonNull MediaBean mediaBean) {
        return mediaBean.getCover_pic();
    }

    public static void preloadCover(@NonNull Activity activity, @NonNull LaunchParams params) {
        if (ActivityUtils.isAlive(activity)) {
            List<MediaData> mediaList = params.media.initMediaList;
            MediaBean detailMediaBean = null;
            // look for the media the detail page is opened with
            for (MediaData mediaData : mediaList) {
                detailMediaBean = mediaData.getMediaBean();
                // The loop stops at the first entry whose bean has a non-null id equal to
                // initMediaId.
                if (detailMediaBean != null && detailMediaBean.getId() != null &&
                        params.media.initMediaId == detailMediaBean.getId()) {
                    detailMediaBean = mediaData.getMediaBean();
                    break;
                }
            }
            if (detailMediaBean != null) {
                // A cover is preloaded only when both pic_size and the cover URL are non-empty,
                // the same rule the preload providers apply.
                if (!TextUtils.isEmpty(detailMediaBean.getPic_size())) {
                    String coverPic = getCoverPic(detailMediaBean);
                    if (!TextUtils.isEmpty(coverPic)) {
                        int[] scaledSize = getScaledSize(detailMediaBean, activity.getWindow());
                        RequestBuilder<Drawable> request = createCoverRequest(activity,
                                                                              coverPic,
                                                                              false);
                        if (request != null) {
                            // Index 0 is the scaled width and index 1 the scaled height, as built
                            // by getScaledSize.
                            request.preload(scaledSize[0], scaledSize[1]);
                        }
                    }
                }
            }
        }

    }

    public static int[] getScaledSize(@NonNull MediaBean mediaBean, @Nullable Window window) {
        MediaCompat.MediaViewSizeInfo mediaViewSizeInfo = MediaCompat.MediaViewSizeInfo.build(mediaBean, window);
        return new int[]{mediaViewSizeInfo.scaledWidth, mediaViewSizeInfo.scaledHeight};
    }
}
