/*
 * Loads a user avatar into an ImageView with Glide, cropped to a circle, with a circular
 * icon_avatar_middle drawable from RoundedBitmapCache as the placeholder while the request runs.
 * The two methods build the same request chain and differ only in which ThumbnailUrlUtils helper
 * rewrites the URL before loading.
 */
package com.renvozo.meipaimv.community.mediadetail.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.feedline.tag.RoundedBitmapCache;
import com.renvozo.meipaimv.util.ThumbnailUrlUtils;

/**
 * 头像加载处理类
 *
 */
public class AvatarLoader {

    /**
     * 加载头像
     */
    public static void loadAvatar(@NonNull Context context, String url, @NonNull ImageView imageView) {
        // Glide.with(context) binds the request to that context's lifecycle, so the image view
        // should live under the same context.
        Glide.with(context)
                .load(ThumbnailUrlUtils.getThumbUrl60(url))
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(RoundedBitmapCache.loadCircularDrawable(context, R.drawable.icon_avatar_middle)))
                .into(imageView);
    }

    /**
     * 加载头像
     *
     * @param context   A valid {@link Context}
     * @param url       头像的获取路径 String
     * @param imageView 显示图片的 {@link ImageView} 容器对象
     */
    public static void loadAvatarWithFallback(@NonNull Context context, String url, @NonNull ImageView imageView) {
        // Same chain as loadAvatar except that getThumbUrl90 builds the URL; no error or fallback
        // drawable is configured beyond the shared placeholder.
        Glide.with(context)
                .load(ThumbnailUrlUtils.getThumbUrl90(url))
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(RoundedBitmapCache.loadCircularDrawable(context, R.drawable.icon_avatar_middle)))
                .into(imageView);
    }

}
