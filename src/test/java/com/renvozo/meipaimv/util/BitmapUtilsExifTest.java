/*
 * Decodes a JPEG whose EXIF orientation tag is a transpose and checks that
 * BitmapUtils.decodeSampledBitmap returns it with its axes swapped and its top-left quadrant still
 * red. Native graphics mode makes Robolectric draw, compress and read real pixels.
 */
package com.renvozo.meipaimv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import com.renvozo.library.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The photo the avatar crop compresses (CropImageActivity) is turned upright by its EXIF tag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsExifTest {

    @Test
    public void transposedPhotoKeepsItsTopLeftCorner() throws Exception {
        // 80x40, red in the top-left quarter and blue elsewhere
        Bitmap photo = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The rectangle 0..40 by 0..20 is exactly half the width and half the height, which makes
        // it the top-left quadrant.
        new Canvas(photo).drawRect(0, 0, 40, 20, red);
        File file = new File(BaseApplication.getApplication().getCacheDir(), "transposed.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps JPEG error small, so the colour thresholds below hold.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The tag is added to the saved file afterwards because Bitmap.compress writes no
        // orientation; saveAttributes rewrites the file in place.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_TRANSPOSE));
        exif.saveAttributes();

        // Both bounds of 960 exceed the 80x40 source, so the size checks see the full resolution.
        Bitmap upright = BitmapUtils.decodeSampledBitmap(file.getAbsolutePath(), 960, 960);

        // The transpose swaps the axes, so 80x40 comes back as 40x80.
        assertEquals(40, upright.getWidth());
        assertEquals(80, upright.getHeight());
        // a transpose mirrors across the top-left to bottom-right diagonal, so that corner stays red
        int corner = upright.getPixel(5, 5);
        // The thresholds allow for JPEG error around pure red at pixel (5, 5), which lies well
        // inside the red quadrant.
        assertTrue(Color.red(corner) > 200 && Color.blue(corner) < 60);
    }
}
