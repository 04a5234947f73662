/*
 * Static image helpers: decode a file and scale it to a thumbnail, and compress a bitmap into a
 * byte array.
 */
package com.renvozo.libmtsns.framwork.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** The image at path scaled to width x height, or null when it can't be read. */
    public static Bitmap decodeThumbnail(String path, int width, int height) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return null;
        }
        Bitmap thumb = Bitmap.createScaledBitmap(source, width, height, true);
        // createScaledBitmap can return the source itself when the size already matches; recycling
        // it then would destroy the result, which is why the identity check is needed.
        if (thumb != source) {
            source.recycle();
        }
        return thumb;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        // PNG is lossless, so the encoder ignores the quality of 100.
        return compressToBytes(bitmap, recycle, Bitmap.CompressFormat.PNG, 100);
    }

    public static byte[] compressToBytes(Bitmap bitmap, boolean recycle, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        // With recycle set, the bitmap is unusable after this call; its bytes have already been
        // written.
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
