/*
 * Wires a RecyclerPreloader for media covers: items and requests from CoverPreloadProvider, and
 * sizes from CoverSizeProvider using the activity's window.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.cover;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.section.media.contract.MediaDataSource;
import com.renvozo.meipaimv.glide.prefetch.RecyclerPreloader;

public class CoverPreloaderFactory {
    public static RecyclerPreloader<MediaData> createPreloader(@NonNull Activity activity,
                                                       @NonNull MediaDataSource mediaDataSource) {
        // Both providers share the same activity, whose window sets the scaled cover size.
        return new RecyclerPreloader<>(activity,
                new CoverPreloadProvider(activity, mediaDataSource),
                new CoverSizeProvider(activity.getWindow()),
                3);
    }
}
