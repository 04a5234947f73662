package com.renvozo.meipaimv.community.mediadetail.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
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
        // The thumbnail is requested at the 60 size; the circular default avatar is set as the
        // placeholder so the view never shows a square or empty frame while loading.
        c_2.b(context)
                .a(ThumbnailUrlUtils.getThumbUrl60(url))
                .a(com.bumptech.glide.f.e.b()
                        .b(RoundedBitmapCache.loadCircularDrawable(context, R.drawable.icon_avatar_middle)))
                .a(imageView);
    }

    /**
     * 加载头像
     *
     * @param context   A valid {@link Context}
     * @param url       头像的获取路径 String
     * @param imageView 显示图片的 {@link ImageView} 容器对象
     */
    public static void loadAvatarWithFallback(@NonNull Context context, String url, @NonNull ImageView imageView) {
        // Same chain as loadAvatar but with the 90-size thumbnail; the placeholder drawable is
        // identical, so only the requested size differs.
        c_2.b(context)
                .a(ThumbnailUrlUtils.getThumbUrl90(url))
                .a(com.bumptech.glide.f.e.b()
                        .b(RoundedBitmapCache.loadCircularDrawable(context, R.drawable.icon_avatar_middle)))
                .a(imageView);
    }

}
