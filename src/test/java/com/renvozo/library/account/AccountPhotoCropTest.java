/*
 * Writes a 1200×900 solid red JPEG to the cache directory and opens the crop activity with that
 * file as its source. It waits until the crop view reports a non-empty crop rectangle, then
 * presses confirm. Once the activity finishes, it checks for a RESULT_OK result whose extra names
 * an output file. That file must decode to a bitmap no wider than 720 whose centre pixel is still
 * red.
 */
package com.renvozo.library.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.renvozo.library.account.photocrop.AccountSdkPhotoCropActivity;
import com.renvozo.library.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountPhotoCropTest {

    /**
     * Polls up to 200 times, 25 ms apart, idling the main looper between tries, and fails the test
     * if the condition never holds.
     */
    private static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.holds());
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    @Test
    public void photoIsCroppedToTheOutputFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File source = new File(BaseApplication.getApplication().getCacheDir(), "photo.jpg");
        Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        // rgb(200, 40, 40) is the colour the final check looks for after JPEG compression and
        // cropping.
        photo.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(source)) {
            // JPEG at quality 90 is lossy, so the final check uses colour ranges, not exact
            // values.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // ACCOUNT_PATH_TAG names the result extra; "path" here is the key read back from the
        // result intent below.
        Intent intent = new Intent(BaseApplication.getApplication(), AccountSdkPhotoCropActivity.class)
                .putExtra("ACCOUNT_PATH_ORI", source.getAbsolutePath())
                .putExtra("ACCOUNT_PATH_TAG", "path");
        ActivityController<AccountSdkPhotoCropActivity> controller =
                Robolectric.buildActivity(AccountSdkPhotoCropActivity.class, intent).setup();
        final AccountSdkPhotoCropActivity crop = controller.get();
        final ShadowActivity shadow = shadowOf(crop);
        // A non-empty crop rectangle shows that the view has been laid out and has the photo
        // loaded, so confirm has something to crop.
        waitFor(() -> !((com.renvozo.library.account.photocrop.widget.AccountSdkPhotoCropView)
                crop.findViewById(R.id.pcv_crop_photo)).getCropRect().isEmpty());
        // A short pause and another idle before the click, so the crop view has settled before
        // confirm is pressed.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        crop.findViewById(R.id.account_crop_sure).performClick();
        // The result is only checked once the activity is finishing.
        waitFor(crop::isFinishing);

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("path");
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertNotNull(cropped);
        // Width must be positive and at most 720, though the source is 1200 wide.
        assertTrue(cropped.getWidth() > 0 && cropped.getWidth() <= 720);
        int pixel = cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2);
        // Red above 150 and green below 100 allow for compression drift from 200 and 40 while
        // still telling red from other colours.
        assertTrue(Color.red(pixel) > 150 && Color.green(pixel) < 100);
    }
}
