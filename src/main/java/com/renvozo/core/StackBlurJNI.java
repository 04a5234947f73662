/*
 * blurBitmap copies the bitmap's pixels into an int array, hands them to the native blurPixels and
 * writes them back only when that reports success.
 */
package com.renvozo.core;

import android.graphics.Bitmap;

/**
 * Stack blur of a bitmap in native code (libstackblur). The pixels travel as ARGB ints; the
 * bitmap must be mutable.
 */
public final class StackBlurJNI {

    static {
        // Runs once when the class is first used; if the library can't be loaded this throws and
        // the class cannot be used.
        System.loadLibrary("stackblur");
    }

    private StackBlurJNI() {
    }

    /**
     * Blurs the bitmap in place with the given radius; false when nothing was blurred.
     */
    public static boolean blurBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null || !bitmap.isMutable() || radius <= 0) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, so a 1080 by 1920 bitmap needs 2,073,600 ints, about 8 MB, while the
        // call runs.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (!blurPixels(pixels, width, height, radius)) {
            return false;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    private static native boolean blurPixels(int[] pixels, int width, int height, int radius);
}
