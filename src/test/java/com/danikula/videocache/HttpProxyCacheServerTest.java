/*
 * Tests HttpProxyCacheServer end to end against a local StandInServer. A video is uploaded by PUT,
 * then read through the proxy's local URL with and without a Range header, then read again after
 * the server stops, which shows the bytes come from the cache directory. setUp also routes https
 * traffic through a TlsTunnel so that calls to strategy.example reach the local server, and
 * tearDown puts every global setting back. Each test gets a fresh TemporaryFolder as its cache
 * directory, so no cached file carries over from one test to the next.
 */
package com.danikula.videocache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renvozo.chaos.ChaosManager;
import com.renvozo.stubs.server.StandInAreas;
import com.renvozo.stubs.server.StandInServer;
import com.renvozo.stubs.server.TlsTunnel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class HttpProxyCacheServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private HttpProxyCacheServer proxy;
    private TlsTunnel tunnel;
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        StandInAreas.installAll(server);
        server.start();
        // Dispatching starts chaos, which asks the strategy host for its config.
        tunnel = new TlsTunnel(server, new File("target/standin-tls-chaos.p12"), "strategy.example").start();
        // The default SSL socket factory is shared by the whole JVM. It is saved here and restored
        // in tearDown so that later tests stop trusting the tunnel's certificate.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tunnel.getSslContext().getSocketFactory());
        // With these properties set, HttpsURLConnection sends its https requests through the
        // tunnel's port on the loopback address.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getPort()));
        Context app = RuntimeEnvironment.getApplication();
        // 64 MiB is far above the largest video used here (5 MiB), so no test reaches the cache's
        // size limit.
        proxy = new HttpProxyCacheServer.Builder(app).cacheDirectory(folder.getRoot()).maxCacheSize(64 * 1024 * 1024).build();
    }

    @After
    public void tearDown() throws Exception {
        proxy.shutdown();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        tunnel.stop();
        server.stop();
    }

    /**
     * Uploads size random bytes under /videos/name and returns them for comparison. Random is
     * seeded with the size, so a given size always yields the same bytes.
     */
    private byte[] putVideo(String name, int size) throws Exception {
        byte[] video = new byte[size];
        new Random(size).nextBytes(video);
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/videos/" + name).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(video);
        }
        assertEquals(200, connection.getResponseCode());
        return video;
    }

    /**
     * Reads exactly count bytes. When from > 0 it sends a Range header starting at from and
     * expects 206; otherwise it expects 200. The loop is needed because one read may return fewer
     * bytes than asked for. A read that returns 0 or -1 before count bytes have arrived fails the
     * test.
     */
    private static byte[] read(String url, int from, int count) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setReadTimeout(20000);
        if (from > 0) {
            connection.setRequestProperty("Range", "bytes=" + from + "-");
        }
        assertEquals(from > 0 ? 206 : 200, connection.getResponseCode());
        byte[] bytes = new byte[count];
        try (InputStream in = connection.getInputStream()) {
            int read = 0;
            while (read < count) {
                int n = in.read(bytes, read, count - read);
                assertTrue("short answer: " + read, n > 0);
                read += n;
            }
        }
        return bytes;
    }

    @Test
    public void servesRangeFromServerThenFromCacheWithServerStopped() throws Exception {
        byte[] video = putVideo("movie.mp4", 300000);
        // The video is fetched from the line the dispatch server gives for it.
        String url = server.getBaseUrl() + "/dispatch?url=movie.mp4";
        String proxyUrl = ChaosManager.getInstance().getProxyUrl(RuntimeEnvironment.getApplication(), proxy, url);
        assertTrue(proxyUrl.startsWith("http://127.0.0.1:"));

        // The first read takes bytes 100000 to 299999 and the second takes the whole 300000, so
        // every byte has passed through the proxy by now.
        assertArrayEquals(Arrays.copyOfRange(video, 100000, 300000), read(proxyUrl, 100000, 200000));
        assertArrayEquals(video, read(proxyUrl, 0, 300000));
        // Checking one character is enough here, because 0 is the only count whose first digit is
        // '0'.
        try (InputStream in = new URL(server.getBaseUrl() + "/dispatch/count?url=movie.mp4").openStream()) {
            assertTrue(in.read() != '0');
        }
        server.stop();

        // With the server stopped, bytes 200000 to 299999 can only come from the cache. Because
        // the video is now complete, getProxyUrl hands out a file: URL instead of the local proxy
        // address.
        assertArrayEquals(Arrays.copyOfRange(video, 200000, 300000), read(proxyUrl, 200000, 100000));
        assertTrue(proxy.isCached(url));
        assertTrue(proxy.getProxyUrl(url).startsWith("file:"));
    }

    @Test
    public void servesAVideoWhoseServerIgnoresTheRange() throws Exception {
        final byte[] video = new byte[100000];
        new Random(1).nextBytes(video);
        // Such a server answers every request with the whole video: 200 and its Content-Length.
        server.handle("/whole/", exchange -> StandInServer.send(exchange, 200, "video/mp4", video));
        String url = server.getBaseUrl() + "/whole/movie.mp4";
        // read asks from offset 0, and the proxy must still deliver all 100000 bytes from a server
        // that returns 200 and the full body.
        assertArrayEquals(video, read(proxy.getProxyUrl(url), 0, video.length));
    }

    @Test
    public void preloadFillsFirstBytes() throws Exception {
        // A connection asks for 2 MiB at most, so the preload leaves the rest of the video.
        byte[] video = putVideo("long.mp4", 5 * 1024 * 1024);
        String url = server.getBaseUrl() + "/videos/long.mp4";
        proxy.preload(url, new HashMap<String, String>());

        File download = null;
        // Polls up to 400 times at 50 ms, 20 s in all, until the .download file in the cache
        // folder reaches 512 KiB. The inner loop keeps the last .download file it finds.
        for (int i = 0; i < 400 && (download == null || download.length() < 512 * 1024); i++) {
            Thread.sleep(50);
            for (File file : folder.getRoot().listFiles()) {
                download = file.getName().endsWith(".download") ? file : download;
            }
        }
        assertTrue(download.length() >= 512 * 1024);
        server.stop();

        // With the server stopped, the first 512 KiB can only come from the partial file. isCached
        // stays false because the preload stopped well short of 5 MiB.
        assertArrayEquals(Arrays.copyOf(video, 512 * 1024), read(proxy.getProxyUrl(url), 0, 512 * 1024));
        assertTrue(!proxy.isCached(url));
    }
}
