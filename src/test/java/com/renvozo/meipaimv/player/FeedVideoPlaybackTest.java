/*
 * Plays videos from an in-process test server through the feed VideoPlayer and the video cache
 * proxy, recording completion and error callbacks in order in events. The media info provider set
 * up in setUp reads the whole proxied URL whenever one of the two test videos is handed to the
 * player. That read pulls the bytes through the proxy into decoded, and any failure schedules an
 * error. runUntil advances the main looper in 100 ms steps, letting the 1000 ms clip prepare, play
 * and complete. One test checks the bytes, the auto-replay and the cache file; the other checks
 * that a missing video ends in an error and an idle player.
 */
package com.renvozo.meipaimv.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.renvozo.chaos.c.VideoRequest;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.util.MediaUrlUtils;
import com.renvozo.meipaimv.util.StoragePathUtil;
import com.renvozo.meipaimv.util.VideoCacheUtil;
import com.renvozo.mtplayer.MediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The feed's VideoPlayer plays a network video through the caching proxy. Robolectric's media
 * player stands in for the decoder: it reads the url it is given to the end before preparing, and
 * fails with an I/O error when that read fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FeedVideoPlaybackTest {

    private AppTestServer server;
    /**
     * events holds callback results as strings in the order they arrived; decoded holds the body
     * read for each matching data source.
     */
    private final List<String> events = new ArrayList<>();
    private final List<byte[]> decoded = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        // Registers 100000 blocks for external storage, 50000 of them free and available, so any
        // free-space check made before caching finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        AppTestServer.onWifi();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source reports a 1000 ms duration and a 10 ms preparation delay.
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 10);
                try {
                    for (String name : new String[]{"clip", "missing"}) {
                        // The player is handed the proxied form of the URL, so each known video's
                        // proxy URL is rebuilt and compared against the source.
                        String proxied = VideoCacheUtil.getProxy().getProxyUrl(server.getBaseUrl() + "/videos/" + name);
                        if (source.equals(DataSource.toDataSource(proxied))) {
                            // Reading to the end drives the proxy to fetch the whole video from
                            // the server. The first test then expects the cache file to appear.
                            decoded.add(read(proxied));
                        }
                    }
                } catch (Exception e) {
                    // Any exception during the read is turned into an error 10 ms in, with what
                    // unknown and extra I/O. HttpURLConnection throws on an error status, so a
                    // missing video ends up here.
                    info.scheduleErrorAtOffset(10, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
                }
                return info;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The proxy is shut down before the server stops, so no proxy state carries into the next
        // test.
        VideoCacheUtil.shutdownProxy();
        server.stop();
    }

    /**
     * Reads the whole body in 8 KiB chunks. getInputStream throws for an HTTP error status, and
     * that exception propagates to the provider's catch.
     */
    private static byte[] read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toByteArray();
    }

    private VideoPlayer play(String url) {
        // Both callbacks are attached before the data source is set, so no event raised during
        // preparation is missed.
        VideoPlayer player = new VideoPlayer(null);
        player.setCompletionCallback(new MediaPlayer.PlayerEventListener() {
            @Override
            public boolean onCompletion(MediaPlayer mp) {
                events.add("completed");
                return true;
            }
        });
        player.setErrorCallback(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                events.add("error " + what);
                return true;
            }
        });
        player.setDataSource(new VideoRequest(url, null), null);
        return player;
    }

    /**
     * Runs at most 100 rounds. Each round advances the main looper's clock by 100 ms, about 10 s
     * simulated in all, and sleeps 20 ms of real time so the proxy and server threads can
     * progress. Asserting after the loop turns a timeout into a failure.
     */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @Test
    public void videoPlaysThroughTheCacheToTheEndAndReplays() throws Exception {
        // Bytes follow i * 31 truncated to a byte, so a shortened or shifted copy fails the array
        // comparisons below.
        byte[] video = new byte[300000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        HttpURLConnection put = (HttpURLConnection) new URL(server.getBaseUrl() + "/videos/clip").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(video);
        }
        assertEquals(200, put.getResponseCode());
        final String url = server.getBaseUrl() + "/videos/clip";

        final VideoPlayer player = play(url);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isPlaying();
            }
        });
        // decoded[0] holds what the info provider read through the proxy, so the player's source
        // delivered the exact uploaded bytes.
        assertArrayEquals(video, decoded.get(0));
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("completed");
            }
        });
        // Auto-replay starts the video again from its beginning.
        assertTrue(player.isPlaying());
        // A position under 500 ms of a 1000 ms clip means playback restarted from the beginning
        // and was not left at the end.
        assertTrue(player.getCurrentPosition() < 500);
        // Exactly one completion and no error have been recorded.
        assertEquals("[completed]", events.toString());

        // The cache file name is derived from the original server URL, not the proxied one.
        final File cached = new File(StoragePathUtil.getMediaSaveDir(), MediaUrlUtils.getCacheFileName(url));
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cached.exists();
            }
        });
        assertArrayEquals(video, Files.readAllBytes(cached.toPath()));
        player.stopPlayback();
    }

    @Test
    public void missingVideoIsReportedWith404() throws Exception {
        final VideoPlayer player = play(server.getBaseUrl() + "/videos/missing");
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        // The test expects 404, not the unknown-error code scheduled in setUp, so the error
        // callback must carry the HTTP status. After the error the player must be idle.
        assertEquals("[error 404]", events.toString());
        assertTrue(player.isIdle());
    }
}
