/*
 * Binds feed images through GlideHelper for a host fragment. Each bind first registers the image
 * view with the host's image lifecycle when the host is a TargetContainer, then starts the load.
 * The placeholder is a solid ColorDrawable built from the item's color string when one is given,
 * and otherwise a shared default background drawable.
 */
package com.renvozo.meipaimv.community.feedline.image;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.glide.GlideHelper;
import com.renvozo.meipaimv.glide.lifecycle.ImageLifecycleBinder;
import com.renvozo.meipaimv.glide.lifecycle.TargetContainer;
import com.renvozo.meipaimv.widget.staggeredgrid.DynamicHeightImageView;

public final class GlideImageCallback implements ImageLoadCallback {
    private BaseFragment host;
    private Drawable placeholder;

    public GlideImageCallback(BaseFragment fragment) {
        host = fragment;
        // Loaded once per callback instance from application resources and reused for every item
        // that has no color.
        placeholder = MeiPaiApplication.getApplication().getResources()
                .getDrawable(R.drawable.multi_columns_feed_bg);
    }

    private void loadImage(DynamicHeightImageView imageView, String url, String color) {
        Drawable holder = placeholder;
        // Null and empty strings keep the default placeholder; Color.parseColor throws
        // IllegalArgumentException for any other string it cannot parse.
        if (!TextUtils.isEmpty(color)) {
            holder = new ColorDrawable(Color.parseColor(color));
        }
        GlideHelper.loadWithPlaceholderAndTransform(host, url, imageView, holder, imageView.getCorner(), false);
    }

    @Override
    public void onBindImage(DynamicHeightImageView imageView, View itemView,
                            String url, String color, int position) {
        // Only hosts that implement TargetContainer get the view registered before the load starts.
        if (host instanceof TargetContainer) {
            ImageLifecycleBinder.attachLifecycle((TargetContainer) host, imageView);
        }
        loadImage(imageView, url, color);
    }

    @Override
    public void onBindImageEmpty(DynamicHeightImageView imageView, String color, int position) {

    }
}
