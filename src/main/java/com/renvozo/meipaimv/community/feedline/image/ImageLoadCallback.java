/*
 * Callback for binding a feed image: onBindImage may receive a null url, color and item view, and
 * onBindImageEmpty handles binding without an image.
 */
package com.renvozo.meipaimv.community.feedline.image;

import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.meipaimv.widget.staggeredgrid.DynamicHeightImageView;

public interface ImageLoadCallback {
    void onBindImage(DynamicHeightImageView imageView, @Nullable View itemView,
                     @Nullable String url, @Nullable String color, int position);

    void onBindImageEmpty(DynamicHeightImageView imageView, String color, int position);
}
