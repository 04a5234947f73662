/*
 * Decodes, scales, rotates and saves bitmaps. decodeBitmapFile first reads only the image bounds.
 * It then picks an inSampleSize through calculateInSampleSize and computeSampleSize, decodes,
 * reads the file's EXIF orientation and passes any non-normal value to rotateBitmap, which
 * recycles the decoded original. scaleBitmap and rotateBitmap recycle their source when asked, so
 * callers must not use that bitmap afterwards.
 */
package com.renvozo.meipaimv.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Rounds the result of computeSampleSize up to a power of two when it is at most 8, and
     * otherwise up to a multiple of 8. Example: with a budget h of 120000 pixels, a 1000x1000
     * image gives 3, rounded to 4; a 4000x3000 image gives 10, rounded to 16.
     */
    public static int calculateInSampleSize(BitmapFactory.Options opts, int w,
                                     int h) {
        int initialSize = computeSampleSize(opts, w, h);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * h is a pixel budget and w a minimum side length; -1 means unused. lowerBound is the smallest
     * factor that keeps outWidth*outHeight/factor² within h. upperBound is the largest factor that
     * keeps both sides at least w, or 128 without w. If the bounds conflict, the budget wins; with
     * only a budget lowerBound is used, and with a side length upperBound.
     */
    private static int computeSampleSize(BitmapFactory.Options opts, int w, int h) {
        int roundedSize;
        double outWidth = opts.outWidth;
        double outHeight = opts.outHeight;

        int lowerBound = h == -1 ? 1 : (int) Math.ceil(Math
                .sqrt(outWidth * outHeight / h));

        int upperBound = w == -1 ? 128 : (int) Math.min(
                Math.floor(outWidth / w), Math.floor(outHeight / w));

        if (upperBound < lowerBound) {
            roundedSize = lowerBound;
        } else if (h == -1 && w == -1) {
            roundedSize = 1;
        } else if (w == -1) {
            roundedSize = lowerBound;
        } else {
            roundedSize = upperBound;
        }

        return roundedSize;
    }

    /**
     * Returns null for a null or recycled source, or after an OutOfMemoryError. The scale comes
     * from MathUtil.computeFitScale. A scale of exactly 1 gives a mutable ARGB_8888 copy;
     * otherwise both sides are rounded up, so 1000x750 at 0.25 becomes 250x188.
     */
    public static Bitmap scaleBitmap(Bitmap source, float maxWidth, float maxHeight, boolean useSmooth, boolean recycleSource) {
        Bitmap returnBmp = null;

        if (isBitmapValid(source)) {
            float wr = source.getWidth();
            float hr = source.getHeight();
            try {
                float scale = MathUtil.computeFitScale(maxWidth, maxHeight, wr, hr, useSmooth);
                if (scale == 1) {
                    returnBmp = source.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    returnBmp = Bitmap.createScaledBitmap(source, (int) Math.ceil(wr * scale), (int) Math.ceil(hr * scale), true);
                }
            } catch (OutOfMemoryError oom) {
                Debug.error("BitmapUtils","内存溢出，发生OOM了");
            }

            // This also runs after an OOM, when returnBmp is null, so with recycleSource set the
            // source is recycled even though nothing is returned.
            if (recycleSource && source != returnBmp) {
                recycleBitmap(source);
            }

        }
        return returnBmp;

    }

    /***
     *
     * @param source
     * @param orientation
     * @return
     *
     * The orientation-tag in the EXIF header describes the following transformations to be performed on the photograph to display the image:

     * 1        0th row is at the top, and 0th column is on the left (THE DEFAULT).
     * 2        0th row is at the top, and 0th column is on the right.
     * 3        0th row is at the bottom, and 0th column is on the right.
     * 4        0th row is at the bottom, and 0th column is on the left.
     * 5        0th row is on the left, and 0th column is the top.
     * 6        0th row is on the right, and 0th column is the top.
     * 7        0th row is on the right, and 0th column is the bottom.
     * 8        0th row is on the left, and 0th column is the bottom.

     Rotate 90 and 270 degrees are "landscape" modes, in which the dimensions of the photograph are taken to be exchanged: the resolution is authoritative, the dimensions less so.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public static Bitmap rotateBitmap(Bitmap source, int orientation, boolean recycleSource) {
        // ORIENTATION_NORMAL returns null and leaves the source alone, which is why
        // decodeBitmapFile checks the orientation before calling.
        Bitmap returnBmp = null;

        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            final Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    // 竖置正向
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    // 旋转90
                    matrix.preRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    // 旋转180
                    matrix.preRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // 旋转270
                    matrix.preRotate(270);
                    break;

                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    // 图像水平翻转
                    matrix.preScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    // 图像垂直翻转
                    matrix.preScale(1, -1);
                    break;

                case ExifInterface.ORIENTATION_TRANSVERSE:

                    // A pre-operation acts on a point before the operations already in the matrix,
                    // so here the horizontal flip applies first and the 90° rotation second;
                    // TRANSPOSE below uses the opposite order.
                    matrix.preRotate(90);
                    matrix.preScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:

                    matrix.preScale(-1, 1);
                    matrix.preRotate(90);
                    break;
            }

            // Values outside the listed cases leave the matrix as identity, and the result is then
            // an unfiltered copy of the whole bitmap.
            if (matrix.isIdentity()) {
                returnBmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), null, false);
            } else {
                returnBmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            }

            // createBitmap can return the source itself when nothing changes, so the bitmap is
            // recycled only when a new one was made.
            if (recycleSource && returnBmp != source) {
                source.recycle();
            }
        }
        return returnBmp;

    }

    /*
     * 读取文件的EXIF
     */
    private static int readExifOrientation(String path) {
        ExifInterface exif;
        // The result is ORIENTATION_NORMAL when the tag is missing or 0, or when the file cannot
        // be read.
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        try {
            exif = new ExifInterface(path);
            String orientationAttr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // 没有方向信息时按正向处理
            if (orientationAttr == null) {
                return orientation;
            }
            int val = Integer.parseInt(orientationAttr);
            orientation = val == 0 ?
                    ExifInterface.ORIENTATION_NORMAL :
                    val;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return orientation;


    }

    public static Bitmap decodeSampledBitmap(final String filePath, int reqWidth, int reqHeight) {
        // width*height is used as a pixel budget, not as target sides, with no minimum side. For
        // example, 400x300 gives a budget of 120000 pixels.
        return decodeBitmapFile(filePath, -1, reqWidth * reqHeight, -1);
    }

    /**
     * A positive sampleSize is used as given; otherwise one is computed from minSideLength and
     * reqSize, where -1 skips either. Only exceptions are caught around the decode, so an
     * OutOfMemoryError reaches the caller, as the throws clause declares.
     */
    public static Bitmap decodeBitmapFile(final String filePath, int minSideLength, int reqSize, int sampleSize) throws OutOfMemoryError {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options); // 首次只解析边界
        int originWidth = options.outWidth;
        int originHeight = options.outHeight;
        if (sampleSize > 0) {
            options.inSampleSize = sampleSize;
        } else {
            options.inSampleSize = calculateInSampleSize(options, minSideLength, reqSize);
        }
        options.inJustDecodeBounds = false; // 重新解码
        options.inPurgeable = true;
        options.inInputShareable = true;//设置图片是否独立缓存
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            return bitmap;
        }

        // The orientation is applied after decoding so the returned bitmap is upright;
        // rotateBitmap recycles the decoded bitmap and returns its replacement.
        int orientation = readExifOrientation(filePath);
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            bitmap = BitmapUtils.rotateBitmap(bitmap, orientation, true);
        }

        return bitmap;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


    public static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static boolean saveBitmap(String file, Bitmap bitmap, Bitmap.CompressFormat format){
        return saveBitmapWithQuality(file, bitmap, format, 100);
    }
    /**
     * Returns false for a null or recycled bitmap, or when the file cannot be created or opened.
     * createNewFile leaves an existing file in place, and the output stream then truncates it.
     * true means only that the stream was flushed and closed.
     */
    public static boolean saveBitmapWithQuality(String file, Bitmap bitmap, Bitmap.CompressFormat format, int quality){
        if(bitmap != null && !bitmap.isRecycled()){
            File f = new File(file);
            try {
                f.createNewFile();
            } catch (IOException e) {
                Debug.warn("BitmapUtils", "file create failed");
                return false;
            }
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                Debug.warn("BitmapUtils", "file create failed");
                return false;
            }
            try {
                if(bitmap.isRecycled()) {
                    return false;
                }
                bitmap.compress(format, quality, fOut);
            } finally {
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    Debug.warn("BitmapUtils", "save failed by ioexception");
                    return false;
                }
            }

            return true;
        }   else{
            return false;
        }
    }

}
