/*
 * Drives uploads of stored events to a local collector installed by AnalyticsHandlers. setUp
 * starts the server and writes a config with an app key, a password, a freshly generated RSA
 * public key and the collector's upload URL. It then launches the client and logs two events, so
 * every test begins with two rows. Uploads start either by idling the main looper, which runs the
 * client's own uploader, or by calling an UploadScheduler directly and reading its result from
 * results. Tests pass when the store empties and the received count grows by the expected number
 * of batches, or, on failure, when the rows stay.
 */
package com.renvozo.library.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.renvozo.library.analytics.sdk.http.HttpClient;
import com.renvozo.library.analytics.upload.UploadCallback;
import com.renvozo.library.analytics.upload.UploadScheduler;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.stubs.server.AnalyticsHandlers;
import com.renvozo.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class EventUploadTest {

    private Application app;
    private StandInServer server;
    private final BlockingQueue<HttpClient.HttpResponse> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        app = BaseApplication.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        server = new StandInServer(0);
        AnalyticsHandlers.install(server, "00112233445566778899aabbccddeeff", 1);
        server.start();

        // A new 1024-bit key pair is made per run. Only the public half goes into the config, as
        // Base64 without line breaks.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        Map<String, String> settings = new HashMap<>();
        settings.put("teemo_app_key", "0123456789abcdef");
        settings.put("teemo_app_password", "secret");
        settings.put("teemo_rsa_key", Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(),
                Base64.NO_WRAP));
        // The URL comes from the running server, so the config points at this test's own server.
        settings.put("teemo_upload_url", server.getBaseUrl() + AnalyticsHandlers.UPLOAD_PATH);
        TeemoTestSupport.start(app, settings);
        TeemoTestSupport.launch(app);
        Teemo.logEvent(1, 0, "first");
        Teemo.logEvent(1, 0, "second");
        Thread.sleep(5);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TeemoTestSupport.reset();
    }

    /**
     * Logged events tell the client's own uploader, which starts when the main thread goes idle.
     */
    @Test
    public void storedEventsReachTheCollectorAndLeaveTheStore() throws Exception {
        // Counting before and after means posts from earlier tests don't affect the check.
        int before = AnalyticsHandlers.received().size();
        // The empty runnable gives the main looper work, and idling it afterwards runs the idle
        // handlers where the uploader starts.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 200 times at 50 ms until the store is empty. Both events must then have gone
        // out in a single post.
        for (int i = 0; i < 200 && !TeemoTestSupport.rows().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(TeemoTestSupport.rows().toString(), TeemoTestSupport.rows().isEmpty());
        assertEquals(before + 1, AnalyticsHandlers.received().size());
    }

    /**
     * A batch's count is one byte, so more than 255 events are sent in more than one batch.
     */
    @Test
    public void threeHundredEventsGoOutInTwoBatches() throws Exception {
        // These 298 plus the two from setUp make the 300 rows checked below.
        for (int i = 0; i < 298; i++) {
            Teemo.logEvent(1, 0, "event" + i);
        }
        TeemoTestSupport.drain();
        assertEquals(300, TeemoTestSupport.rows().size());
        Thread.sleep(5);
        int before = AnalyticsHandlers.received().size();
        new Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && !TeemoTestSupport.rows().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(TeemoTestSupport.rows().isEmpty());
        assertEquals(before + 2, AnalyticsHandlers.received().size());
    }

    @Test
    public void eventsStayWhenTheCollectorFails() throws Exception {
        // With the server stopped the post cannot connect. The scheduler is run directly, and its
        // one result is read from the queue within 30 seconds.
        server.stop();
        UploadScheduler scheduler = new UploadScheduler(new UploadCallback() {
            @Override
            public void onUploadResult(long spendTime, @NonNull HttpClient.HttpResponse resultData) {
                results.add(resultData);
            }
        });
        scheduler.setTriggerType(101);
        scheduler.queueIdle();
        HttpClient.HttpResponse response = results.poll(30, TimeUnit.SECONDS);
        assertEquals(2, response.getErrorCode());
        // Waits 200 ms so any removal after the failed post would already have happened. Both rows
        // from setUp must still be there.
        Thread.sleep(200);
        assertEquals(2, TeemoTestSupport.rows().size());
    }
}
