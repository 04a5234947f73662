package com.renvozo.webcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvozo.stubs.server.StandInAreas;
import com.renvozo.stubs.server.StandInServer;
import com.renvozo.stubs.server.TlsTunnel;
import com.renvozo.webcore.runtime.CoreContext;
import com.renvozo.webcore.runtime.WebStorage;
import com.renvozo.webview.core.CommonWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class TbsManagerTest {

    private StandInServer server;
    private TlsTunnel tunnel;
    /**
     * Kept so tearDown can put back the JVM-wide default.
     */
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        StandInAreas.installAll(server);
        server.start();
        // The policy host is reached through the https proxy settings that HttpsClient reads.
        tunnel = new TlsTunnel(server, new File("target/standin-tls.p12"), "strategy.webcore.example").start();
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // HTTPS connections made after this trust the tunnel's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tunnel.getSslContext().getSocketFactory());
    }

    @After
    public void tearDown() throws Exception {
        // The proxy properties are JVM-wide, so they are cleared for any test that runs after this
        // one.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        tunnel.stop();
        server.stop();
    }

    private static void proxyTo(int port) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    private static Boolean init(Context context) throws InterruptedException {
        // Holds the single onResult answer; poll returns null if none comes within 20 s.
        final BlockingQueue<Boolean> results = new ArrayBlockingQueue<>(1);
        CommonWebView.initEnvironment(context, new TbsCallback() {
            @Override
            public void onResult(boolean loadX5) {
                results.add(loadX5);
            }

            @Override
            public void onProgress(boolean installed, int percentage) {
            }
        });
        return results.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void policyFromServerElseFallbackToTbs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CoreContext.init(app);
        WebStorage storage = CoreContext.getStorage();
        // A lifetime of -1 minutes; after the failed fetch below, the expire time is asserted to
        // lie in the past.
        storage.setExpireAfterMinutes(-1);
        storage.setCoreName("TBS");

        // The server can't be reached: nothing is stored, and TBS init still answers.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
        // Even with TBS stored, onResult reports false for loadX5, and the stored core name is
        // left as it was.
        assertEquals(Boolean.FALSE, init(app));
        assertTrue(storage.getExpireTime() < System.currentTimeMillis());
        assertEquals("TBS", storage.getCoreName());

        // The server forces the system core for this app.
        HttpURLConnection set = (HttpURLConnection) new URL(server.getBaseUrl() + "/webview/strategy?app="
                + app.getPackageName() + "&Core=system&TBSVersion=4%5Cd%2B&Ttl=30&ReportRatio=0.25").openConnection();
        set.setRequestMethod("POST");
        assertEquals(200, set.getResponseCode());
        proxyTo(tunnel.getPort());
        long before = System.currentTimeMillis();
        assertEquals(Boolean.FALSE, init(app));
        // The core name is stored in upper case, and the regex is stored decoded.
        assertEquals("SYSTEM", storage.getCoreName());
        assertEquals("4\\d+", storage.getCoreRegex());
        long expire = storage.getExpireTime();
        // The expire time must fall between the start of init plus 30 minutes and now plus 30
        // minutes, so the Ttl of 30 counts minutes from the fetch.
        assertTrue(expire >= before + 30 * 60000L && expire <= System.currentTimeMillis() + 30 * 60000L);
    }
}
