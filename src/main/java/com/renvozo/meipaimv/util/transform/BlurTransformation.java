/*
 * Glide transformation that blurs a mutable ARGB_8888 copy of the loaded bitmap with the native
 * stack blur at a fixed radius, returning the input unchanged when the radius is not positive or
 * the blur fails.
 */
package com.renvozo.meipaimv.util.transform;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.renvozo.core.StackBlurJNI;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    /**
     * Class name plus a suffix; feeds both the disk cache key and hashCode.
     */
    private static final String cacheKey = BlurTransformation.class.getCanonicalName() + ".1";

    private static final byte[] keyBytes = BlurTransformation.cacheKey.getBytes(CHARSET);

    private final int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;

    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the result keeps the source size.
        Bitmap bitmap = toTransform;
        if (radius > 0) {
            try {
                // The blur writes into a mutable copy instead of the input, and the copy is used
                // only when blurBitmap returns true.
                final Bitmap copyBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);
                if (copyBitmap != null && !copyBitmap.isRecycled()) {
                    if (StackBlurJNI.blurBitmap(copyBitmap, radius)) {
                        bitmap = copyBitmap;
                    }
                }
            } catch (Throwable e) {
                // keep the original bitmap if blurring fails
            }
        }
        return bitmap;
    }

    /**
     * The disk cache key includes the radius, so it varies with blur strength.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(keyBytes);
        // The radius is written as decimal text, so radius 12 adds the bytes of "12".
        messageDigest.update(String.valueOf(radius).getBytes(CHARSET));
    }

    /**
     * Instances compare equal only when their radii match, so different radii have distinct
     * memory-cache identities.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return cacheKey.hashCode() * 31 + radius;
    }
}
