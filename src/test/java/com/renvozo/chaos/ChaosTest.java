/*
 * Drives the chaos code directly against a local StandInServer. UrlDispatcher turns a /dispatch
 * URL into the line the server names, stores it, and re-resolves an expired URL through a
 * UrlResolver registered with ChaosManager. StrategyImpl fetches a strategy posted to
 * /multirate/strategy and picks a bitrate from a measured speed. setUp sends https traffic for
 * strategy.example through a TlsTunnel by swapping the JVM-wide socket factory and the proxy
 * properties, and tearDown restores both.
 */
package com.renvozo.chaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvozo.chaos.b.HttpUrlConnectionFactory;
import com.renvozo.chaos.dispatch.DispatchResult;
import com.renvozo.chaos.dispatch.ResolvedUrl;
import com.renvozo.chaos.dispatch.UrlDispatcher;
import com.renvozo.chaos.dispatch.UrlResolver;
import com.renvozo.chaos.dispatch.model.Bitrate;
import com.renvozo.chaos.dispatch.model.DispatchRequest;
import com.renvozo.chaos.dispatch.model.MediaSource;
import com.renvozo.chaos.strategy.SpeedMonitorImpl;
import com.renvozo.chaos.strategy.StrategyImpl;
import com.renvozo.stubs.server.StandInAreas;
import com.renvozo.stubs.server.StandInServer;
import com.renvozo.stubs.server.TlsTunnel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class ChaosTest {

    private StandInServer server;
    private TlsTunnel tunnel;
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        StandInAreas.installAll(server);
        server.start();
        // The strategy host the code names is reached through the https proxy settings.
        tunnel = new TlsTunnel(server, new File("target/standin-tls-chaos.p12"), "strategy.example").start();
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tunnel.getSslContext().getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        tunnel.stop();
        server.stop();
    }

    /**
     * Sends one request and returns the whole response body as text, or "" when the body is empty.
     * The \\A delimiter makes Scanner return everything up to the end of input. For an error
     * status, getInputStream throws, which fails the test.
     */
    static String request(String method, String url, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    @Test
    public void videoUrlDispatchedStoredAndReResolvedAfter403() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String base = server.getBaseUrl();
        request("PUT", base + "/videos/clip", new byte[]{1, 2, 3});
        HttpUrlConnectionFactory factory = new HttpUrlConnectionFactory();

        String source = base + "/dispatch?url=clip";
        // The first dispatcher for this video gets its URL from the server and reports index 0.
        DispatchResult result = new UrlDispatcher(app, source).dispatch(factory, null, new Bitrate());
        assertEquals(base + "/videos/clip", result.getUrl());
        assertEquals(0, result.getIndex());
        // A second dispatcher of the video reads its lines from the dispatch table.
        result = new UrlDispatcher(app, source).dispatch(factory, null, new Bitrate());
        assertEquals(base + "/videos/clip", result.getUrl());
        // After two dispatches the server counts only one, so the second dispatcher used the
        // stored line and did not ask the server again.
        assertEquals("1", request("GET", base + "/dispatch/count?url=clip", null));

        // An expired url answers 403: it is resolved again and the new one dispatched.
        request("PUT", base + "/videos/clip2", new byte[]{4});
        // expires=1 is long past, while fresh stays valid for one minute after now.
        String expired = base + "/dispatch?url=clip2&expires=1";
        final String fresh = base + "/dispatch?url=clip2&expires=" + (System.currentTimeMillis() + 60000);
        final AtomicInteger resolved = new AtomicInteger();
        // The resolver is keyed by the expired URL exactly. The AtomicInteger lets the anonymous
        // class count its calls in a variable the test can read.
        ChaosManager.getInstance().addResolver(expired, new UrlResolver() {
            @Override
            public ResolvedUrl resolve(DispatchRequest request) {
                resolved.incrementAndGet();
                // The resolver is asked with the video's dispatch key.
                assertEquals("clip2", request.getUrl());
                return new ResolvedUrl(fresh);
            }
        });
        result = new UrlDispatcher(app, expired).dispatch(factory, null, new Bitrate());
        assertEquals(base + "/videos/clip2", result.getUrl());
        assertEquals(1, resolved.get());
        // The server saw clip2 dispatched twice while the resolver ran once.
        assertEquals("2", request("GET", base + "/dispatch/count?url=clip2", null));
    }

    @Test
    public void strategyFromServerChoosesBitrateForMeasuredSpeed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The default and high entries share one Network block, so the retry count read back is 5
        // whichever entry applies.
        String network = "{\"Retry\":5}";
        request("POST", server.getBaseUrl() + "/multirate/strategy?app=" + app.getPackageName(),
                ("{\"SpeedRate\":2,\"Strategy\":1,\"VideoCoding\":\"H264\",\"H265Retry\":0,\"Network\":{\"default\":"
                        + network + ",\"high\":" + network + "}}").getBytes("UTF-8"));
        StrategyImpl strategy = new StrategyImpl();
        // The strategy arrives after init returns, so the loop polls up to 200 times at 50 ms, 10
        // s in all, until the posted Retry value of 5 shows.
        strategy.init(app, new HttpUrlConnectionFactory(), false, "null");
        for (int i = 0; i < 200 && strategy.getRetryCount() != 5; i++) {
            Thread.sleep(50);
        }
        assertEquals(5, strategy.getRetryCount());

        SpeedMonitorImpl monitor = new SpeedMonitorImpl();
        // 1024000 bytes in 10000 ms is 102400 bytes a second, or 819200 bit/s.
        monitor.addRecord(1024000, 10000);
        HashMap<String, String> bitrates = new HashMap<>();
        bitrates.put("400000-H264", "clip-400000-H264");
        bitrates.put("800000-H264", "clip-800000-H264");
        bitrates.put("1600000-H264", "clip-1600000-H264");
        MediaSource source = new MediaSource("http://line/clip", "line", "http://line/", bitrates);
        // About 800 kbit/s measured; the server's speed rate 2 halves it, so the bitrate below half wins.
        strategy.updateBitrates(monitor.getDownloadSpeed(), 0, new MediaSource[]{source}, null);
        assertEquals("http://line/clip-400000-H264", source.getUrl());
        assertEquals(400000, source.getBitrate().value);
        assertTrue(strategy.getVideoCoding().equals("H264"));
    }
}
