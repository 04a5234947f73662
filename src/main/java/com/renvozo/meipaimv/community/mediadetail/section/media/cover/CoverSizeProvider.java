/*
 * Gives the preloader the target size for a media cover, scaled against the stored window.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.cover;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Window;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.glide.prefetch.ListPreloader.SizeProvider;

class CoverSizeProvider implements SizeProvider<MediaData> {

    private final Window window;

    CoverSizeProvider(@NonNull Window window) {
        this.window = window;
    }

    @Override
    @Nullable
    public int[] getPreloadSize(MediaData mediaData, int position, int i) {
        // An empty array stands for no size; it is returned for a missing bean, cover URL or
        // pic_size.
        int[] size = new int[0];

        MediaBean mediaBean = mediaData.getMediaBean();
        if (mediaBean != null) {
            String coverPic = CoverLoader.getCoverPic(mediaBean);
            if (TextUtils.isEmpty(coverPic) || TextUtils.isEmpty(mediaBean.getPic_size())) {
                return size;
            }
            // Otherwise a two-element {width, height} array comes from CoverLoader.getScaledSize.
            return CoverLoader.getScaledSize(mediaBean, window);
        }
        return size;
    }

}
