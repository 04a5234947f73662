/*
 * Checks that the A/B testing manager fetches its codes from a local server, stores them in the
 * key-value store and keeps the stored codes when a later fetch fails. setUp installs the
 * analytics handlers with the same key and version 3 that it later gives the SDK settings, and
 * points the A/B URL at the running server. Only after that does it start and launch the SDK and
 * set a uid. tearDown stops the server and resets the SDK, so each test begins with a new server
 * and fresh SDK state. The assertions read the codes right after requestCodes returns, so they
 * rely on the request having finished by then.
 */
package com.renvozo.library.abtesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.renvozo.library.analytics.Teemo;
import com.renvozo.library.analytics.TeemoTestSupport;
import com.renvozo.library.analytics.sdk.db.KeyValueStore;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.stubs.server.AnalyticsHandlers;
import com.renvozo.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ABTestingManagerTest {

    /**
     * The server handlers and the SDK settings both get this key, so the two sides use the same
     * one.
     */
    private static final String AES_KEY = "00112233445566778899aabbccddeeff";

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = BaseApplication.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The base URL is read back from the server below rather than built from a fixed port.
        server = new StandInServer(0);
        // Handlers are installed before start so the first request already finds them.
        AnalyticsHandlers.install(server, AES_KEY, 3);
        server.start();
        Map<String, String> settings = new HashMap<>();
        settings.put("teemo_app_key", "0123456789abcdef");
        settings.put("teemo_ab_aes_key", AES_KEY);
        settings.put("teemo_ab_aes_version", "3");
        settings.put("teemo_ab_url", server.getBaseUrl() + AnalyticsHandlers.AB_PATH);
        // The order is start, then launch, then uid; the settings map must be complete before
        // start.
        TeemoTestSupport.start(app, settings);
        TeemoTestSupport.launch(app);
        Teemo.setUid("777");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Resets the SDK's process-wide state so the next test's start is not affected by this
        // one.
        TeemoTestSupport.reset();
    }

    @Test
    public void codesAreRequestedStoredAndReadBack() {
        ABTestingManager.requestCodes(app, true);

        String codes = ABTestingManager.getCodesString(app, false);
        // These two codes with count 0 and this timeout are what the installed handlers answer.
        assertTrue(codes, codes.contains("\"ab_codes\":[{\"code\":10001,\"count\":0},{\"code\":10002,\"count\":0}]"));
        assertTrue(codes, codes.contains("\"timeout\":1800000"));
        // The string that is read back must be exactly what is kept under "ab_info" in the store.
        assertEquals(codes, KeyValueStore.get(app, "ab_info", null));
    }

    @Test
    public void failedRequestLeavesTheOldCodes() {
        ABTestingManager.requestCodes(app, true);
        String before = ABTestingManager.getCodesString(app, false);
        assertTrue(before, before.contains("\"code\""));

        // With the server stopped the second request cannot succeed, and the codes read afterwards
        // must equal the earlier ones.
        server.stop();
        ABTestingManager.requestCodes(app, true);

        assertEquals(before, ABTestingManager.getCodesString(app, false));
    }
}
