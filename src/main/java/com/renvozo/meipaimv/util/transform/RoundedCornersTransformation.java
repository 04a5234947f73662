/*
 * Glide transformation that center-crops the bitmap to the requested size, then redraws it into a
 * pooled ARGB_8888 bitmap with rounded corners of a fixed pixel radius.
 */
package com.renvozo.meipaimv.util.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String cacheKey = RoundedCornersTransformation.class.getCanonicalName() + ".1";

    private static final byte[] keyBytes = cacheKey.getBytes(CHARSET);

    private final int radius;

    public RoundedCornersTransformation(int radius) {
        super();
        this.radius = radius;
    }

    private Bitmap makeRoundedBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // The output has the cropped size and comes from Glide's pool, so it may be a reused
        // bitmap.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        // The shader paints the source's pixels inside the rounded rectangle; CLAMP would repeat
        // edge pixels, but the full-size rectangle never reaches past them.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        // The same radius is used for x and y, so each corner is a quarter circle, and
        // anti-aliasing smooths its edge.
        canvas.drawRoundRect(rect, radius, radius, paint);
        return result;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first makes the rounded rectangle match the target size, not the source size.
        return makeRoundedBitmap(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(keyBytes);
        // The radius is added as four big-endian bytes, so 8 becomes 00 00 00 08.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }

    /**
     * As with the disk key, equality and hash include radius, so only instances with the same
     * radius are treated as interchangeable.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation
                && ((RoundedCornersTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Matches equals by mixing the radius into the class key's hash.
        return cacheKey.hashCode() * 31 + radius;
    }


}
