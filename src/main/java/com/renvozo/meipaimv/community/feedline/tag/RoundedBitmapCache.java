/*
 * Decodes drawable resources into circular RoundedBitmapDrawables and keeps them in a process-wide
 * LRU cache keyed by resource id.
 */
package com.renvozo.meipaimv.community.feedline.tag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.LruCache;

public class RoundedBitmapCache {
    /**
     * LruCache counts entries by default, so it holds at most 10 drawables and evicts the least
     * recently used.
     */
    private static final LruCache<Integer, RoundedBitmapDrawable> cache = new LruCache<>(10);

    @Nullable
    public static Drawable loadCircularDrawable(Context context, int resId) {
        // Every caller asking for the same id shares one drawable instance.
        RoundedBitmapDrawable drawable = cache.get(resId);
        if (drawable == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and has no alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
            // A failed decode returns null and is not cached, so the next call tries again.
            if (bitmap != null && !bitmap.isRecycled()) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory
                        .create(context.getResources(), bitmap);
                circularBitmapDrawable.setCircular(true);
                drawable = circularBitmapDrawable;
                cache.put(resId, drawable);
            }
        }
        return drawable;
    }
}
