/*
 * Supplies the list preloader with one item per position and a cover request for that item,
 * reusing CoverLoader's uncropped builder.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.cover;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.RequestBuilder;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.section.media.contract.MediaDataSource;
import com.renvozo.meipaimv.glide.prefetch.ListPreloader.PreloadProvider;
import com.renvozo.meipaimv.util.watchdog.trace.TraceLogger;

import java.util.Collections;
import java.util.List;

class CoverPreloadProvider implements PreloadProvider<MediaData> {

    /**
     * Times each request build; start and end bracket buildPreloadRequest.
     */
    private final TraceLogger logger = new TraceLogger("CoverPreLoader");
    private final MediaDataSource mediaDataProvider;

    private final Activity activity;

    CoverPreloadProvider(@NonNull Activity activity, @NonNull MediaDataSource mediaDataProvider) {
        this.mediaDataProvider = mediaDataProvider;
        this.activity = activity;
    }

    @Override
    @Nullable
    public RequestBuilder<?> buildPreloadRequest(MediaData mediaData) {
        logger.start();

        RequestBuilder<?> coverRequest = null;

        MediaBean mediaBean = mediaData.getMediaBean();
        if (mediaBean != null) {
            String coverPic = mediaBean.getCover_pic();
            // A request is built only when both the cover URL and pic_size are non-empty, matching
            // CoverSizeProvider so that a size exists for every request; otherwise null is
            // returned.
            if (!TextUtils.isEmpty(coverPic) && !TextUtils.isEmpty(mediaBean.getPic_size())) {
                coverRequest = CoverLoader.createCoverRequest(activity, coverPic, false);
            }
        }
        logger.end("getPreloadRequestBuilder");
        return coverRequest;
    }

    @Override
    @NonNull
    public List<MediaData> getPreloadItems(int position) {
        // Each position maps to exactly one MediaData from the data source, wrapped in an
        // immutable single-element list.
        return Collections.singletonList(mediaDataProvider.getMediaData(position));
    }

}
