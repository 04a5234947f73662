/*
 * Launches the app's main screen against the AppTestServer and checks its two pages. Each test
 * gets a fresh server, starts logged out, and has every video handed to the player recorded in
 * played. Teardown closes the main screen, shuts the video cache proxy and stops the server. The
 * first test covers the recommend list playing, pausing, resuming, swiping and paging. The second
 * moves the trends page from login cover to empty view to a refreshed feed whose row opens the
 * media detail. The third pages the trends feed to its end, then starts offline and finds the
 * stored page.
 */
package com.renvozo.meipaimv;

import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.view.LoginFragment;
import com.renvozo.meipaimv.community.feedline.media.view.MediaPlayerTextureView;
import com.renvozo.meipaimv.community.feedline.player.core.VideoPlayerTextureView;
import com.renvozo.meipaimv.community.friendstrends.FriendsTrendsCoverFragment;
import com.renvozo.meipaimv.community.friendstrends.FriendsTrendsFragment;
import com.renvozo.meipaimv.community.friendstrends.FriendsTrendsFragment2;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailActivity;
import com.renvozo.meipaimv.community.mediadetail.section.media.viewmodel.MediaItemViewModel;
import com.renvozo.meipaimv.event.UserState;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;
import com.renvozo.meipaimv.util.VideoCacheUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The main screen's two pages reached from the launcher: the recommend stream and the friends' trends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiPaiApplication.class)
public class MainScreenRecommendAndTrendsTest {

    private AppTestServer server;
    /**
     * A copy-on-write list, as the player's provider adds to it while the test reads it.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    /**
     * Set by launch and closed in tearDown; it stays null in a test that fails before launching.
     */
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        // An earlier test's login stays in the app's static store; each test starts logged out.
        AccessTokenKeeper.logout();
        AppTestServer.playVideosOnWifi(played);
    }

    @After
    public void tearDown() throws Exception {
        AppTestServer.closeStart(mainScreen);
        // The video cache proxy is shut after the screen closes and before the server stops.
        VideoCacheUtil.shutdownProxy();
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity launch() {
        mainScreen = AppTestServer.startFromLauncher();
        return mainScreen.get();
    }

    /** The trends page shown, logged in: its feed fragment. */
    private static FriendsTrendsFragment2 trendsFeed(MainActivity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.vp_main_content)).setCurrentItem(1);
        // Page index 1 is the trends page; idling lets the pager attach it.
        idle();
        // get throws if no trends fragment was added.
        final FriendsTrendsFragment trends = (FriendsTrendsFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof FriendsTrendsFragment).findFirst().get();
        // The container holds the cover while logged out; this waits for the feed, so the user
        // must already be logged in.
        waitFor(() -> child(trends) instanceof FriendsTrendsFragment2);
        return (FriendsTrendsFragment2) child(trends);
    }

    /**
     * Idles, then counts the adapter's items without its header and footer views.
     */
    private static int shownFeeds(FriendsTrendsFragment2 feed) {
        idle();
        return ((HeaderFooterAdapter) ((RecyclerListView) feed.getView().findViewById(R.id.recycler_listview))
                .getAdapter()).getBasicItemCount();
    }

    private String put(String path, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        // The test fails unless the upload answers 200; the URL returned is the one the media will
        // name.
        assertEquals(200, connection.getResponseCode());
        return server.getBaseUrl() + path;
    }

    /** The video of the row at a position; none while the row is not laid out (during a scroll). */
    private static String videoAt(RecyclerView list, int position) {
        // null for a row that is not laid out, which happens mid-scroll.
        MediaItemViewModel row = (MediaItemViewModel) list.findViewHolderForAdapterPosition(position);
        return row == null ? null : row.getPlayerView().getMediaBean().getVideo();
    }

    private boolean playedThroughProxy(String url) {
        // The player is handed the cache proxy's URL rather than the video's, so the check maps
        // the URL through the proxy; null never counts as played.
        return url != null && played.contains(DataSource.toDataSource(VideoCacheUtil.getProxy().getProxyUrl(url)));
    }

    @Test
    public void recommendStreamPlaysTheFirstThenTheSwipedVideoAndLoadsTheNextPageAtTheEnd() throws Exception {
        long bob = new JSONObject(server.post("/stand-in/app/user", "screen_name=rec_bob")).getLong("id");
        long[] fans = new long[5];
        for (int i = 0; i < fans.length; i++) {
            fans[i] = new JSONObject(server.post("/stand-in/app/user", "screen_name=rec_fan" + i)).getLong("id");
        }
        // 21 clips: one more than the 20 the first page waits for, so reaching the end fetches a
        // page holding at least one.
        String[] videos = new String[21];
        for (int i = 0; i < videos.length; i++) {
            videos[i] = put("/videos/rec" + i + ".mp4", new byte[4096 + i]);
            long media = new JSONObject(server.post("/stand-in/app/media", "uid=" + bob + "&caption=rec+" + i
                    + "&video=" + videos[i] + "&time=10&pic_size=480*640")).getLong("id");
            // Liked by several, so these rank above earlier tests' media on the shared stand-in.
            for (long fan : fans) {
                // Five likes per clip.
                server.post("/stand-in/app/like", "uid=" + fan + "&id=" + media);
            }
        }
        MainActivity main = launch();
        final RecyclerView list = main.findViewById(R.id.rl_media_list);
        // The first page must hold at least 20 items before playback is checked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 20);
        // Earlier tests' media stay on the stand-in server: the page's own first media is played.
        waitFor(() -> playedThroughProxy(videoAt(list, 0)));

        // A tap pauses the video, a second tap plays it on from where it stopped, not prepared again.
        MediaPlayerTextureView video = ((MediaItemViewModel) list.findViewHolderForAdapterPosition(0)).getPlayerView();
        VideoPlayerTextureView player = video.getVideoPlayerTextureView();
        waitFor(() -> {
            // The player is prepared 10 ms of the clock after it gets its video, then plays.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return player.isPlaying();
        });
        // 300 ms of play so the position is past zero before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        video.performClick();
        // Play state 3 is what the view must report after one tap; the position and prepare count
        // are taken right after.
        assertEquals(3, video.getPlayState());
        long pausedAt = player.getCurrentPosition();
        // Any new prepare would add to played, so an unchanged size shows the second tap resumed
        // rather than prepared again.
        int prepares = played.size();
        // 600 ms pass on the looper while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        video.performClick();
        // Only the clock moves on here: played on, the view pulses its buffering view until the
        // player reports its buffer, which Robolectric's player never does, and the pulse would
        // hold the main looper.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        assertTrue(player.isPlaying());
        // A position past pausedAt shows it played on from the pause once the clock advanced 100
        // ms.
        assertTrue(player.getCurrentPosition() > pausedAt);
        assertEquals(prepares, played.size());

        // A swipe up: the list scrolls to the next one and comes to rest. While the page settles it
        // can come back to its first media (seen in whole-suite runs): the user then swipes again.
        waitFor(() -> {
            // The scroll is asked again only when the list is at rest without row 1 laid out, so a
            // scroll in progress is not restarted.
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && videoAt(list, 1) == null) {
                list.smoothScrollToPosition(1);
            }
            // Each round moves the looper 100 ms, for up to 200 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return playedThroughProxy(videoAt(list, 1));
        });

        // Swiped through to the end of the first page, the next page is asked for.
        list.smoothScrollToPosition(19);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // 21 or more items means the next page was appended.
            return list.getAdapter().getItemCount() >= 21;
        });
    }

    @Test
    public void trendsPageShowsTheLoginCoverThenTheEmptyViewThenTheRefreshedFeedWhoseTapOpensTheMedia() throws Exception {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.vp_main_content);
        pager.setCurrentItem(1);
        idle();
        final FriendsTrendsFragment trends = (FriendsTrendsFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof FriendsTrendsFragment).findFirst().get();
        // Logged out, the child is the cover fragment, with a LoginFragment in its login
        // container.
        waitFor(() -> child(trends) instanceof FriendsTrendsCoverFragment
                && child(trends).getChildFragmentManager().findFragmentById(R.id.fl_login_container) instanceof LoginFragment);

        // Logs in on the server and in the app's stores; the screen does not change until the
        // event below.
        long me = server.login("13800002001", "trend_ann");
        // As the account worker announces a login: nobody followed yet, the empty view.
        EventBus.getDefault().post(new UserState(null, null));
        waitFor(() -> child(trends) instanceof FriendsTrendsFragment2);
        final FriendsTrendsFragment2 feed = (FriendsTrendsFragment2) child(trends);
        final String empty = main.getString(R.string.friends_trends_empty);
        waitFor(() -> hasVisibleText(feed.getView(), empty));

        long bob = new JSONObject(server.post("/stand-in/app/user", "screen_name=trend_bob")).getLong("id");
        server.post("/stand-in/app/follow", "uid=" + me + "&id=" + bob);
        server.post("/stand-in/app/media", "uid=" + bob + "&caption=trend+clip"
                + "&video=" + put("/videos/trend.mp4", new byte[4096]) + "&pic_size=480*640");
        // The refresh now finds the followed user's one clip.
        feed.showRefreshing();
        final RecyclerListView list = feed.getView().findViewById(R.id.recycler_listview);
        // Exactly one item beyond headers and footers: the followed user's clip.
        waitFor(() -> ((HeaderFooterAdapter) list.getAdapter()).getBasicItemCount() == 1);
        assertTrue(!hasVisibleText(feed.getView(), empty));

        // The tap time is reset so the row tap is not dropped as too quick.
        AppTestServer.resetLastTap();
        // The first item's adapter position comes after the header views.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(list.getHeaderViewsCount());
        row.itemView.performClick();
        idle();
        // Only the started intent is checked; the detail activity is not built.
        Intent opened = shadowOf(BaseApplication.getApplication()).getNextStartedActivity();
        assertEquals(MediaDetailActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static boolean hasVisibleText(View view, String text) {
        // A non-VISIBLE view ends the search down that branch; a TextView matches only on its
        // whole text, compared by content.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasVisibleText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Fragment child(FriendsTrendsFragment trends) {
        // The trends page's current child: the cover or the feed, or null before either is added.
        return trends.getChildFragmentManager().findFragmentById(R.id.fl_friends_trends_container);
    }

    @Test
    public void trendsPageOnAtTheEndAndOfflineTheNextStartShowsTheStoredFeedAndNoNetwork() throws Exception {
        // Logged in before launch, so the trends page goes straight to the feed.
        long me = server.login("13800002003", "trend_cid");
        long dan = new JSONObject(server.post("/stand-in/app/user", "screen_name=trend_dan")).getLong("id");
        server.post("/stand-in/app/follow", "uid=" + me + "&id=" + dan);
        // 21 clips for the followed user: a full page of 20 and one more.
        for (int i = 0; i < 21; i++) {
            server.post("/stand-in/app/media", "uid=" + dan + "&caption=page+" + i
                    + "&video=https://video.example/page" + i + ".mp4&pic_size=480*640");
        }
        final FriendsTrendsFragment2 feed = trendsFeed(launch());
        feed.showRefreshing();
        // The first refresh shows 20, one page.
        waitFor(() -> shownFeeds(feed) == 20);
        RecyclerListView list = feed.getView().findViewById(R.id.recycler_listview);
        // Scrolling to the last adapter item, footers included, asks for the next page; 21 shown
        // means it arrived.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shownFeeds(feed) == 21;
        });
        // The first start is closed here so the next launch builds a new main screen.
        AppTestServer.closeStart(mainScreen);

        // Offline: the next start shows the stored first page, and a refresh only tells of the network.
        shadowOf((ConnectivityManager) BaseApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // With no active network the stored first page must still show its 20 items.
        final FriendsTrendsFragment2 stored = trendsFeed(launch());
        waitFor(() -> shownFeeds(stored) == 20);
        stored.showRefreshing();
        idle();
        // A refresh offline only toasts the network error and leaves the 20 items shown.
        assertEquals(stored.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertEquals(20, shownFeeds(stored));
    }
}
