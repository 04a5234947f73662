/*
 * Plays videos through VideoPlayerWidget on top of Robolectric's ShadowMediaPlayer. The media info
 * registered for each URL sets the clip's duration and preparation delay, and idling the main
 * looper moves playback along. The widget helper builds a player on a MediaTextureView and wires
 * its prepare, completion and error listeners to append to events, so each test checks the order
 * of callbacks. The tests cover playing to completion, pausing and resuming from the same
 * position, starting again after completion and release, and a scheduled error.
 */
package com.renvozo.mtplayer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvozo.mtplayer.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerWidgetTest {

    /**
     * JUnit creates a new instance for each test, so every test starts with an empty events list.
     */
    private final List<String> events = new ArrayList<>();

    private VideoPlayerWidget widget(String url) {
        VideoPlayerWidget widget = new VideoPlayerWidget();
        widget.setVideoView(new MediaTextureView(RuntimeEnvironment.getApplication()));
        widget.setDataSourceUrl(url);
        widget.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                events.add("prepared");
            }
        });
        widget.setOnCompletionListener(new MediaPlayer.PlayerEventListener() {
            @Override
            public boolean onCompletion(MediaPlayer mp) {
                events.add("completed");
                return true;
            }
        });
        widget.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                events.add("error " + what + " " + extra);
                return true;
            }
        });
        return widget;
    }

    @Test
    public void preparedStartedAndCompleted() {
        String url = "http://127.0.0.1/video.mp4";
        // MediaInfo(1000, 10) describes a 1000 ms clip whose preparation takes 10 ms, so idling 20
        // ms is enough to prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 10));
        VideoPlayerWidget widget = widget(url);

        widget.start();
        // start returns before preparation, so nothing plays until the looper runs.
        assertFalse(widget.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("[prepared]", events.toString());
        // Once prepared, playback began on its own, without a second start call.
        assertTrue(widget.isPlaying());
        assertEquals(1000, widget.getDuration());

        // Another 1100 ms passes the 1000 ms end, so completion fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("[prepared, completed]", events.toString());
        assertTrue(widget.isCompleted());
        assertFalse(widget.isPlaying());
    }

    @Test
    public void pausedVideoStartedAgainPlaysOnFromWhereItStopped() {
        String url = "http://127.0.0.1/paused.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 10));
        VideoPlayerWidget widget = widget(url);
        widget.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        widget.pause();
        long pausedAt = widget.getCurrentPosition();
        // About 390 ms have been played after the 10 ms preparation, and the bound of 300 leaves
        // room for timing slack.
        assertTrue(pausedAt >= 300);
        assertFalse(widget.isPlaying());

        // Resuming needs no new preparation, as the single prepared entry in events shows.
        widget.start();
        assertTrue(widget.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Another 200 ms of play must put the position at least 150 ms past the pause point, which
        // shows playback went on from there rather than from 0.
        assertTrue(widget.getCurrentPosition() >= pausedAt + 150);
        assertEquals("[prepared]", events.toString());
    }

    @Test
    public void completedVideoReleasedAndStartedAgainPlaysAgain() {
        String url = "http://127.0.0.1/again.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 10));
        VideoPlayerWidget widget = widget(url);
        widget.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(widget.isCompleted());
        // After release, start must prepare the player again, and isPlaying after 20 ms shows that
        // it did.
        widget.release();

        widget.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(widget.isPlaying());
    }

    @Test
    public void playbackErrorReachesErrorCallback() {
        String url = "http://127.0.0.1/broken.mp4";
        // Preparation delay 0. scheduleErrorAtOffset(300, 100, 7) makes the player report error
        // what=100, extra=7 once playback reaches 300 ms.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        info.scheduleErrorAtOffset(300, 100, 7);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        VideoPlayerWidget widget = widget(url);

        widget.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The error arrives after prepared, and playback stops.
        assertEquals("[prepared, error 100 7]", events.toString());
        assertFalse(widget.isPlaying());
    }
}
