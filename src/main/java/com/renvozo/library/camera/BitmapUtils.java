/*
 * Rotates, mirrors and crops Android bitmaps. Each method returns either a new bitmap or the input
 * itself when nothing would change. When asked, a method recycles its input, but only after a
 * distinct output exists. transform feeds each step's result into the next in the order rotate,
 * mirror, crop. rotate and mirror report out-of-memory as a null result instead of throwing, and
 * each method logs how long it took at debug level.
 */
package com.renvozo.library.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.Nullable;

import com.renvozo.library.camera.util.CameraLogger;

public class BitmapUtils {
    /**
     * Rotates src by degree with a matrix and bitmap filtering on. createBitmap re-fits the output
     * bounds, so a 90-degree turn of a 400x300 image yields a 300x400 bitmap. A null or recycled
     * input returns null.
     */
    @Nullable
    public static Bitmap rotate(Bitmap src, float degree, boolean recycle) {
        if (src == null || src.isRecycled()) {
            return null;
        }

        // A zero angle hands back src itself and never recycles it, so callers must not assume
        // they got a fresh copy.
        if (degree == 0) {
            return src;
        }

        long start = System.currentTimeMillis();
        Bitmap bitmap = null;

        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

            // Comparing with src keeps the input alive when createBitmap returns the same object.
            // Recycling happens only after the new bitmap exists, so on out-of-memory src stays
            // usable and null is returned.
            if (recycle && bitmap != src) {
                src.recycle();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CameraLogger.error("MTCameraUtils", "Failed to rotate bitmap: " + e.getMessage());
        } finally {
            // Runs even when rotation fails, so every call that gets past the early returns logs
            // its cost.
            long cost = System.currentTimeMillis() - start;
            CameraLogger.debug("MTCameraUtils", "Rotate bitmap: " + cost + "ms");
        }

        return bitmap;
    }

    /**
     * Rotates first, then mirrors, then crops, each step working on the previous result, so
     * clipRect fractions refer to the rotated and flipped image. A null from one step passes
     * through the later ones to a null result, and a null clipRect also makes crop return null.
     */
    @Nullable
    public static Bitmap transform(Bitmap bitmap, int rotation, boolean mirror, RectF clipRect, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        Bitmap result = null;
        try {
            result = rotate(bitmap, rotation, recycle);
            result = mirror ? mirror(result, recycle) : result;
            result = crop(result, clipRect, recycle);
        } catch (Exception e) {
            // If crop throws, result still holds the rotated or mirrored bitmap, and that bitmap
            // is returned uncropped.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * ratioRect holds fractions of the source size in its left, top, right and bottom. A rect
     * whose width and height are both 1 returns src unchanged, whatever its left and top.
     */
    @Nullable
    public static Bitmap crop(Bitmap src, RectF ratioRect, boolean recycle) {
        if (src == null || src.isRecycled() || ratioRect == null) {
            return null;
        }

        if (ratioRect.width() != 1 || ratioRect.height() != 1) {
            long start = System.currentTimeMillis();

            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();

            // The origin is truncated while the size is rounded: src 1000x800 with rect (0.1, 0.2,
            // 0.6, 0.7) gives x=100, y=160 and a 500x400 region.
            int x = (int) (srcWidth * ratioRect.left);
            int y = (int) (srcHeight * ratioRect.top);
            int width = (int) ((srcWidth * ratioRect.width() + 0.5F));
            int height = (int) ((srcHeight * ratioRect.height() + 0.5F));

            // The size is clamped so the region ends at the source edge. For a width of 1000 with
            // left 0.5 and right 1.2, x is 500 and the computed width of 700 is cut to 500.
            Bitmap bitmap = Bitmap.createBitmap(src,
                    x,
                    y,
                    x + width > srcWidth ? srcWidth - x : width,
                    y + height > srcHeight ? srcHeight - y : height);

            if (recycle && bitmap != src) {
                src.recycle();
            }

            long cost = System.currentTimeMillis() - start;
            CameraLogger.debug("MTCameraUtils", "Crop bitmap: " + cost + "ms");

            return bitmap;
        }

        return src;
    }

    /**
     * Flips src horizontally with a -1 x scale. As in rotate, the input is recycled only when a
     * distinct output was made, and out-of-memory returns null while leaving src intact.
     */
    public static Bitmap mirror(Bitmap src, boolean recycle) {
        if (src == null || src.isRecycled()) {
            return null;
        }

        long start = System.currentTimeMillis();
        Bitmap bitmap = null;

        try {
            Matrix matrix = new Matrix();
            matrix.preScale(-1, 1);

            bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            if (recycle && bitmap != src) {
                src.recycle();
            }
        } catch (OutOfMemoryError e) {
            CameraLogger.error("CameraUtils", "mirror oom");
        } finally {
            long cost = System.currentTimeMillis() - start;
            CameraLogger.debug("MTCameraUtils", "Mirror bitmap: " + cost + "ms");
        }

        return bitmap;
    }
}
