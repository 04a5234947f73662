/*
 * Wraps BitmapFactory and Bitmap calls; each method first checks through isAvailable that the
 * bitmap can still be used, and answers null or false otherwise.
 */
package com.renvozo.library.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Loading, checking, cutting, scaling and saving bitmaps.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** A bitmap that can still be drawn: not null, not recycled, not empty. */
    public static boolean isAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static boolean isAvailableBitmap(Bitmap bitmap) {
        // The same test as isAvailable under another name.
        return isAvailable(bitmap);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // A bitmap that is already recycled is skipped, and null is ignored.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap loadBitmap(String path) {
        // decodeFile gives null when the file is missing or cannot be decoded.
        return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
    }

    /** Decoded at the largest power-of-two reduction that still covers maxWidth x maxHeight. */
    public static Bitmap loadBitmap(String path, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read into outWidth and outHeight; no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // E.g. 4000x3000 with bounds 1000x700: 2000x1500 and 1000x750 still cover the bounds,
        // 500x375 does not, so sample is 4.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        // A rectangle that reaches outside the source makes createBitmap throw
        // IllegalArgumentException.
        return isAvailable(bitmap) ? Bitmap.createBitmap(bitmap, x, y, width, height) : null;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale, boolean recycleSource) {
        if (!isAvailable(bitmap)) {
            return null;
        }
        // Rounded and kept at least 1 pixel, so a 3x3 bitmap at scale 0.1 becomes 1x1 rather than
        // an invalid 0x0.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap may hand back the source itself when the size is unchanged, and that
        // one must not be recycled.
        if (recycleSource && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (!isAvailable(bitmap) || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent folders are created; the method returns false when that fails.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100, which formats such as PNG ignore; the result is compress's own success
            // flag.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    // A failure while closing is ignored and does not change the returned result.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
