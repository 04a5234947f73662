/*
 * Stores a feed item on a view under one fixed tag key and reads back its media. Code that holds
 * only a view can then reach the item the view shows.
 */
package com.renvozo.meipaimv.community.feedline.tag;

import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.FeedItemBean;
import com.renvozo.meipaimv.bean.MediaBean;

public class MediaTagUtils {
    @Nullable
    public static MediaBean getMediaFromView(View view) {
        MediaBean mediaBean = null;
        if (view != null) {
            Object tag = view.getTag(R.id.go_to_media_detail_media_tag_key);
            // setMediaToView stores a FeedItemBean under this key, which is the type the cast
            // expects. A missing tag, a tag cleared by passing a null item, or a null view all
            // give null.
            mediaBean = tag != null ? ((FeedItemBean) tag).getMedia() : null;
        }
        return mediaBean;
    }

    public static void setMediaToView(View view, FeedItemBean itemBean) {
        if (view != null) {
            view.setTag(R.id.go_to_media_detail_media_tag_key, itemBean);
        }
    }
}
