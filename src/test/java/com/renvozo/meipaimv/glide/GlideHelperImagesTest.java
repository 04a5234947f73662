/*
 * Checks the Glide helper end to end against an in-process HTTP server. Images are uploaded with
 * PUT, loaded through GlideHelper into a view or a target, then waited for, because the assertions
 * poll until the image arrives. One test asks for a thumbnail URL and expects a scaled image back.
 * Another runs the blur transformation directly on a bitmap that is half black and half white.
 * Native graphics mode gives bitmaps real pixels, so compressing, decoding and blurring change
 * actual colour values.
 */
package com.renvozo.meipaimv.glide;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.util.ThumbnailUrlUtils;
import com.renvozo.meipaimv.util.transform.BlurTransformation;
import com.renvozo.stubs.server.ImageHandlers;
import com.renvozo.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideHelperImagesTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Reports external storage as mounted to any code under test that checks its state before
        // writing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new StandInServer(0);
        // Image routes are installed before start, so the very first request already finds them.
        ImageHandlers.install(server);
        server.start();
    }

    @After
    public void tearDown() {
        // Resets Glide's singleton, so the next test builds a new one with empty memory and disk
        // caches. The server is stopped only after Glide is gone.
        Glide.tearDown();
        server.stop();
    }

    @Test
    public void loadsAnImageFromTheServerIntoAnImageView() throws Exception {
        String url = putImage("red.png", solid(20, 20, Color.RED));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final ImageView imageView = new ImageView(activity);
        // A fixed 40 by 40 layout gives Glide a target size to load for. The centre pixel sampled
        // below lies inside the image whatever scaling is applied.
        activity.setContentView(imageView, new FrameLayout.LayoutParams(40, 40));

        GlideHelper.loadInto(activity, url, imageView);

        // A BitmapDrawable means the decoded image has been set. An empty view or a different
        // drawable keeps the wait going.
        AppTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return imageView.getDrawable() instanceof BitmapDrawable;
            }
        });
        Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // The source is solid red, so any pixel tells the colour; the centre keeps clear of scaled
        // edges.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void aThumbnailUrlGetsTheServersThumbnail() throws Exception {
        String url = putImage("wide.png", solid(120, 80, Color.BLUE));
        final AtomicReference<Bitmap> loaded = new AtomicReference<>();

        // The assertions expect 60 by 40: the 120 by 80 upload halved with its 3:2 ratio kept.
        // This shows the thumbnail URL returned a differently sized image from the original.
        GlideHelper.loadIntoTarget(RuntimeEnvironment.getApplication(), ThumbnailUrlUtils.getThumbUrl60(url),
                new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        loaded.set(((BitmapDrawable) resource).getBitmap());
                    }
                });

        AppTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded.get() != null;
            }
        });
        assertEquals(60, loaded.get().getWidth());
        assertEquals(40, loaded.get().getHeight());
    }

    @Test
    public void blurMixesTheColoursAcrossAnEdge() {
        // Columns 0 to 9 stay black and columns 10 to 19 become white, giving a single vertical
        // edge at x = 10.
        Bitmap source = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        for (int y = 0; y < 10; y++) {
            for (int x = 10; x < 20; x++) {
                source.setPixel(x, y, Color.WHITE);
            }
        }
        // The input is wrapped as a Glide resource from the app's bitmap pool, which is what
        // transform expects.
        Resource<Bitmap> input = BitmapResource.obtain(source,
                Glide.get(RuntimeEnvironment.getApplication()).getBitmapPool());

        // The requested output of 20 by 10 matches the source, so only the blur changes pixel
        // values.
        Bitmap blurred = new BlurTransformation(3)
                .transform(RuntimeEnvironment.getApplication(), input, 20, 10).get();

        // The source must be left untouched and a new bitmap returned. Pixel (10, 5) was white,
        // but after blurring its red channel must lie strictly between 0 and 255. Pixel (0, 5),
        // ten columns from the edge, stays pure black.
        assertNotSame(source, blurred);
        assertEquals(Color.WHITE, source.getPixel(10, 5));
        int red = Color.red(blurred.getPixel(10, 5));
        assertTrue("edge pixel " + red, red > 0 && red < 255);
        assertEquals(Color.BLACK, blurred.getPixel(0, 5));
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Stores the bitmap as PNG on the stand-in image server; answers its URL. */
    private String putImage(String name, Bitmap bitmap) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so the colours arrive at the server
        // unchanged.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = server.getBaseUrl() + "/images/" + name;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(png.toByteArray());
        }
        // A failed upload fails the test here, rather than later as a load that never arrives.
        assertEquals(200, connection.getResponseCode());
        return url;
    }
}
