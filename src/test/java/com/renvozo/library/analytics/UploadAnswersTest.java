/*
 * Runs one upload of a single stored event against a local handler that answers every post with
 * the same plain-text body, held in answer. setUp installs that handler and launches the client
 * with its upload URL pointed at it, then logs the event. uploadAndAwaitPosts runs an
 * UploadScheduler directly and checks that exactly the expected number of posts reach the
 * callback. Each test then checks whether the event's row was removed.
 */
package com.renvozo.library.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.renvozo.library.analytics.sdk.http.HttpClient;
import com.renvozo.library.analytics.upload.UploadCallback;
import com.renvozo.library.analytics.upload.UploadScheduler;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.stubs.server.StandInServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The collector's answers: two "P" in a row drop the batch, two "F" keep it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class UploadAnswersTest {

    private StandInServer server;
    /**
     * Volatile because the server's handler thread reads the value the test thread set before the
     * upload.
     */
    private volatile String answer;
    private final BlockingQueue<HttpClient.HttpResponse> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        Application app = BaseApplication.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        server = new StandInServer(0).handle("/answer", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Reads the request body fully before replying, though its contents aren't
                // checked.
                StandInServer.readBody(exchange);
                StandInServer.send(exchange, 200, "text/plain", answer.getBytes("UTF-8"));
            }
        }).start();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        Map<String, String> settings = new HashMap<>();
        settings.put("teemo_app_key", "0123456789abcdef");
        settings.put("teemo_app_password", "secret");
        settings.put("teemo_rsa_key", Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(),
                Base64.NO_WRAP));
        settings.put("teemo_upload_url", server.getBaseUrl() + "/answer");
        TeemoTestSupport.start(app, settings);
        TeemoTestSupport.launch(app);
        Teemo.logEvent(1, 0, "only");
        Thread.sleep(5);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TeemoTestSupport.reset();
    }

    private void uploadAndAwaitPosts(int posts) throws InterruptedException {
        UploadScheduler scheduler = new UploadScheduler(new UploadCallback() {
            @Override
            public void onUploadResult(long spendTime, @NonNull HttpClient.HttpResponse resultData) {
                results.add(resultData);
            }
        });
        // Calling queueIdle directly runs what the scheduler would do when its looper goes idle,
        // so the upload starts at once.
        scheduler.setTriggerType(102);
        scheduler.queueIdle();
        // Each expected post must arrive within ten seconds, and its body must equal the answer
        // the handler sent back.
        for (int i = 0; i < posts; i++) {
            assertEquals(answer, new String(results.poll(10, TimeUnit.SECONDS).getBody()));
        }
        // After 300 ms no further result may be queued, so the count of posts must be exactly
        // posts.
        Thread.sleep(300);
        assertEquals(0, results.size());
    }

    @Test
    public void twoPendingAnswersDropTheBatch() throws Exception {
        answer = "P";
        uploadAndAwaitPosts(2);
        // The single row from setUp must be gone.
        assertEquals(0, TeemoTestSupport.rows().size());
    }

    @Test
    public void twoFailedAnswersKeepTheBatch() throws Exception {
        answer = "F";
        uploadAndAwaitPosts(2);
        // The single row from setUp must still be there.
        assertEquals(1, TeemoTestSupport.rows().size());
    }
}
