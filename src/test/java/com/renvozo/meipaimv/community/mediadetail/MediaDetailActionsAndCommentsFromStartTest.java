/*
 * Drives the media detail screen from start to finish under Robolectric. Each test first creates
 * users, media and comments through the test server's HTTP endpoints. It then starts the app as
 * from the launcher and reaches the detail either by tapping a followed feed cell or through a
 * deep link. Every gesture is checked against the server's records, the clipboard or the shown
 * views. The helpers share the server, the main screen's controller and the list of played data
 * sources. setUp hooks playback into that list before any launch, and tearDown closes the main
 * screen before the video proxy and the server. The app's work is queued on the main looper, which
 * runs only when the test idles it, so the tests poll conditions while idling.
 */
package com.renvozo.meipaimv.community.mediadetail;

import static com.renvozo.meipaimv.AppTestServer.texts;
import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.MeipaiSchemeActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.community.friendstrends.FriendsTrendsFragment;
import com.renvozo.meipaimv.community.friendstrends.FriendsTrendsFragment2;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.mediadetail.collection.DetailStateStore;
import com.renvozo.meipaimv.community.mediadetail.section.comment.CommentFragment;
import com.renvozo.meipaimv.community.mediadetail.section.comment.CommentInputDialog;
import com.renvozo.meipaimv.community.mediadetail.section.media.viewmodel.MediaItemViewModel;
import com.renvozo.meipaimv.community.share.ShareDialog;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.meipaimv.util.VideoCacheUtil;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

import com.renvozo.http.HttpManager;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** The media detail and its comments, reached from the app's start as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiPaiApplication.class)
public class MediaDetailActionsAndCommentsFromStartTest {

    /**
     * A new server is made for every test. Its base URL serves both the app's API calls and the
     * uploaded video files the player streams.
     */
    private AppTestServer server;
    private ActivityController<MainActivity> mainScreen;
    /**
     * The hook installed in setUp adds each data source the player opens. A copy-on-write list
     * lets the hook add entries while waitFor reads them from the test thread.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        // Every test starts logged out. Tests that need a user log in through the server before
        // they launch or tap.
        AccessTokenKeeper.logout();
        AppTestServer.playVideosOnWifi(played);
    }

    @After
    public void tearDown() throws Exception {
        // The main screen is closed before the caching proxy and the server it talks to are
        // stopped.
        AppTestServer.closeStart(mainScreen);
        VideoCacheUtil.shutdownProxy();
        server.stop();
    }

    private static Application app() {
        return BaseApplication.getApplication();
    }

    private static void idle() {
        // Runs every task already queued on the main looper without moving its clock, so delayed
        // work stays pending; settle is for that work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity launch() {
        // Kept in the field so overTheMainScreen can pause and stop it, and tearDown can close it.
        mainScreen = AppTestServer.startFromLauncher();
        return mainScreen.get();
    }

    private long user(String name) throws Exception {
        // Creates a user on the server without logging in and returns the id the server assigned.
        return new JSONObject(server.post("/stand-in/app/user", "screen_name=" + name)).getLong("id");
    }

    private long media(long uid, String caption) throws Exception {
        // Uploads 4096 bytes of zeros under the caption's name, so the media's video URL points at
        // a file the server can serve to the player. The 200 check ends the test early if the
        // upload is refused.
        HttpURLConnection put = (HttpURLConnection) new URL(server.getBaseUrl() + "/videos/" + caption + ".mp4").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(new byte[4096]);
        }
        assertEquals(200, put.getResponseCode());
        // Registers the media with that URL, time 10 and picture size 480*640, and returns its
        // server id. The caption is also the file name, so each test uses its own captions.
        return new JSONObject(server.post("/stand-in/app/media", "uid=" + uid + "&caption=" + caption
                + "&video=" + server.getBaseUrl() + "/videos/" + caption + ".mp4&time=10&pic_size=480*640")).getLong("id");
    }

    /** The media as the logged-in user sees it on the server. */
    private JSONObject shown(long media) throws Exception {
        // Sends the current access token, so a user must be logged in. Callers poll the liked flag
        // of the answer.
        return new JSONObject(server.post("/media/show.json", "id=" + media
                + "&access_token=" + AccessTokenKeeper.getOauthBean().getAccess_token()));
    }

    private static MediaItemViewModel row(RecyclerView list, int position) {
        // Null until the list has laid out a holder at that position, or when that holder is not a
        // media row. This lets waitFor poll it before layout has happened.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder instanceof MediaItemViewModel ? (MediaItemViewModel) holder : null;
    }

    private static void tap(View view) throws Exception {
        // The app drops a tap too close to the last; a user's taps come apart.
        AppTestServer.resetLastTap();
        // performClick runs the listener at once; idle then runs what the listener posted.
        view.performClick();
        idle();
    }

    private static void longPress(View view) throws Exception {
        // Resets the last tap the same way tap does, so a long press right after a tap is not
        // dropped.
        AppTestServer.resetLastTap();
        view.performLongClick();
        idle();
    }

    private static void doubleTap(View view) throws Exception {
        AppTestServer.resetLastTap();
        // Sends two down/up pairs 100 ms apart at the same point, each held 30 ms, so a gesture
        // detector sees a double tap rather than a drag. The event times start from the looper
        // clock's uptime.
        long now = SystemClock.uptimeMillis();
        for (long at : new long[]{now, now + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        idle();
    }

    /** A finger dragged from right to left across the view. */
    private static void swipeLeft(View view) {
        // Starts 10 px in from the right edge and moves ten steps of width/12, 10 ms apart, then
        // lifts at width/6. For a 1200 px view: down at 1190, moves 1090 down to 190, up at 200.
        long at = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + step * 10, MotionEvent.ACTION_MOVE,
                    view.getWidth() - 10 - step * view.getWidth() / 12f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 110, MotionEvent.ACTION_UP, view.getWidth() / 6f, y, 0));
        idle();
    }

    @Test
    public void feedCellOpensTheDetailWhoseOverlayLikesFollowsCopiesCommentsSharesAndSwipesToTheAuthor() throws Exception {
        // The logged-in user follows the author, who owns two media. The newer one, mda_sea, is
        // expected in the first cell.
        long me = server.login("13800002501", "mda_ann");
        long bob = user("mda_bob");
        long older = media(bob, "mda_river");
        long clip = media(bob, "mda_sea");
        server.post("/stand-in/app/follow", "uid=" + me + "&id=" + bob);

        MainActivity main = launch();
        ((ViewPager) main.findViewById(R.id.vp_main_content)).setCurrentItem(1);
        idle();
        FriendsTrendsFragment trends = (FriendsTrendsFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof FriendsTrendsFragment).findFirst().get();
        // The inner feed fragment is added as a child only later, so the test polls for it before
        // using it.
        waitFor(() -> trends.getChildFragmentManager().findFragmentById(R.id.fl_friends_trends_container) instanceof FriendsTrendsFragment2);
        FriendsTrendsFragment2 feed = (FriendsTrendsFragment2) trends.getChildFragmentManager().findFragmentById(R.id.fl_friends_trends_container);
        RecyclerListView cells = feed.getView().findViewById(R.id.recycler_listview);
        // Basic item count leaves out headers and footers; two means both of the author's media
        // have loaded.
        settle(() -> ((HeaderFooterAdapter) cells.getAdapter()).getBasicItemCount() == 2);
        // Bob no longer followed: the detail's fresh copy offers the follow button.
        server.post("/friendship/destroy.json", "id=" + bob + "&access_token=" + AccessTokenKeeper.getOauthBean().getAccess_token());

        // Position getHeaderViewsCount() is the first cell after any headers. The tap only records
        // a start request in the shadow application, so the detail activity is built from that
        // intent by hand.
        tap(cells.findViewHolderForAdapterPosition(cells.getHeaderViewsCount()).itemView);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        MediaDetailActivity detail = overTheMainScreen(opened);
        RecyclerView list = detail.findViewById(R.id.rl_media_list);
        // A row exists before its player has a media bean bound, so both are awaited.
        waitFor(() -> row(list, 0) != null && row(list, 0).getPlayerView().getMediaBean() != null);
        MediaItemViewModel first = row(list, 0);
        // The tapped first cell must open mda_sea, not the older media.
        assertEquals(clip, (long) first.getPlayerView().getMediaBean().getId());
        // Autoplay: the first video plays through the caching proxy.
        String video = first.getPlayerView().getMediaBean().getVideo();
        waitFor(() -> played.contains(DataSource.toDataSource(VideoCacheUtil.getProxy().getProxyUrl(video))));

        // A double tap on the video likes it; the like button then takes the like back.
        doubleTap(first.getPlayerView());
        // The check is made on the server and polled, because the like request completes later.
        waitFor(() -> shown(clip).optBoolean("liked"));
        tap(first.itemView.findViewById(R.id.rl_media_detail_like));
        waitFor(() -> !shown(clip).optBoolean("liked"));

        // Follow the author from the overlay.
        tap(first.itemView.findViewById(R.id.iv_media_detail_follow));
        // The friend list is read as raw JSON. The comma after the id stops a longer id that
        // starts with the same digits from matching, e.g. 12 inside 123.
        waitFor(() -> server.post("/friendship/friend.json", "uid=" + me).contains("\"id\":" + bob + ","));

        // A long press on the caption, then the dialog's copy item: the caption on the clipboard.
        longPress(first.itemView.findViewById(R.id.tv_media_detail_desc));
        // The caption menu is found under the tag the detail uses for it. Its first item is the
        // copy entry.
        AlertDialogFragment copy = (AlertDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("MediaDetailFragment");
        ListView items = copy.getDialog().findViewById(AppResources.ViewIds.lv_dialog_alert);
        // performItemClick needs a view for the row; getView(0, null, items) builds one for
        // position 0.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        idle();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("mda_sea", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The comment button opens the comment panel, the share button the share panel.
        tap(first.itemView.findViewById(R.id.rl_media_detail_comment));
        // The top comment list exists only once the comment panel is shown.
        waitFor(() -> detail.findViewById(R.id.rv_media_detail_top_comment_list) != null);
        // Back is sent to the activity as a key-down, and idle runs what it posts.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        tap(first.itemView.findViewById(R.id.rl_media_detail_share));
        // The share dialog belongs to the media page fragment's child manager, not to the
        // activity's, so it is searched there.
        MediaDetailFragment page = (MediaDetailFragment) detail.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof MediaDetailFragment).findFirst().get();
        waitFor(() -> page.getChildFragmentManager().findFragmentByTag("YouYanShareDialog") instanceof ShareDialog);
        ((ShareDialog) page.getChildFragmentManager().findFragmentByTag("YouYanShareDialog")).dismiss();
        idle();

        // A swipe left brings the author's homepage; its back button the media again.
        ViewPager pager = detail.findViewById(R.id.vp_media_detail_content);
        swipeLeft(pager);
        // Each round advances the looper clock 100 ms, so the pager's scroll and the author page's
        // load both make progress. The wait ends when page 1 shows the author's nickname.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return pager.getCurrentItem() == 1 && texts(detail.getWindow().getDecorView(), R.id.tv_user_nickname).contains("mda_bob");
        });
        // The author page's back button must bring the pager to page 0.
        tap(detail.findViewById(R.id.tvw_leftmenu));
        waitFor(() -> pager.getCurrentItem() == 0);

        // A swipe up: the next media of the feed plays.
        list.smoothScrollToPosition(1);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return row(list, 1) != null && played.contains(DataSource.toDataSource(VideoCacheUtil.getProxy()
                    .getProxyUrl(row(list, 1).getPlayerView().getMediaBean().getVideo())));
        });
        // Row 1 holds the author's older media, the other cell of the feed.
        assertEquals(older, (long) row(list, 1).getPlayerView().getMediaBean().getId());

        // A deep link to a media deleted since: the server answers 20401 and the page closes.
        long gone = media(me, "mda_gone");
        // The media is created and then deleted through the API, so the link names an id that did
        // exist.
        server.post("/media/destroy.json", "id=" + gone + "&access_token=" + AccessTokenKeeper.getOauthBean().getAccess_token());
        MediaDetailActivity deleted = openByLink(gone);
        // Only the page opened by the link closes; the first detail stays open.
        assertFalse(detail.isFinishing());
        waitFor(deleted::isFinishing);
    }

    private long comment(long uid, long media, String text, String more) throws Exception {
        // Creates a comment as any user directly on the server. The more argument holds extra form
        // fields, such as the reply target, and must start with &.
        return new JSONObject(server.post("/stand-in/app/comment", "uid=" + uid + "&id=" + media + "&comment=" + text + more)).getLong("id");
    }

    /** Waits for the condition while the screen's clock moves on, as the posted work needs. */
    private static void settle(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each round moves the looper clock 100 ms and runs what falls due, so delayed posts
            // and animations advance between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** As settle, then until the app has its answer too: a comment still waiting for one refuses taps as busy. */
    private static void settleAnswered(MediaDetailActivity detail, long comment, Callable<Boolean> condition) throws Exception {
        // Reads the comment panel's action presenter and its request registry by field name. The
        // comment counts as busy while isItemEnabled is false for it. Waiting for this as well as
        // the server condition keeps the next tap on the same comment from being refused.
        DetailStateStore busy = ReflectionHelpers.getField(ReflectionHelpers.getField(commentPanel(detail), "commentActionPresenter"), "requestRegistry");
        settle(() -> condition.call() && !busy.isItemEnabled(comment));
    }

    /** The media page's comment panel. */
    private static CommentFragment commentPanel(MediaDetailActivity detail) {
        // The panel sits in the media page fragment's dialog container. findFragmentById gives
        // null if the panel was never added.
        return (CommentFragment) detail.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof MediaDetailFragment).findFirst().get()
                .getChildFragmentManager().findFragmentById(R.id.fl_media_detail_dialog);
    }

    /** The deep link as another app sends it while this app runs: the media detail it opens. */
    private MediaDetailActivity openByLink(long media) {
        // Reports one running task whose base and top activities are the main activity, so the
        // system's task list shows this app already running when the link arrives.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app(), MainActivity.class);
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // setup takes the scheme activity through create, start and resume. Its start of the
        // detail is only recorded, so the test checks that it is the detail and then builds it by
        // hand.
        Robolectric.buildActivity(MeipaiSchemeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mtyy://media?id=" + media))).setup();
        idle();
        Intent linked = shadowOf(app()).getNextStartedActivity();
        assertEquals(MediaDetailActivity.class.getName(), linked.getComponent().getClassName());
        return overTheMainScreen(linked);
    }

    /** The detail opened over the main screen, which pauses and, once covered, stops, as on a device. */
    private MediaDetailActivity overTheMainScreen(Intent intent) {
        // The main screen is paused before the detail is built and stopped after, the order a
        // device uses. If an earlier detail already covers it, it is not resumed and both steps
        // are skipped.
        boolean covering = mainScreen.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        if (covering) {
            mainScreen.pause();
        }
        MediaDetailActivity detail = Robolectric.buildActivity(MediaDetailActivity.class, intent).setup().get();
        if (covering) {
            mainScreen.stop();
        }
        return detail;
    }

    /** The shown comment row of the top list whose text is this, or null. */
    private static View commentRow(MediaDetailActivity detail, String text) {
        // Null while the comment panel is closed.
        RecyclerView list = detail.findViewById(R.id.rv_media_detail_top_comment_list);
        if (list == null) {
            return null;
        }
        // Only children the list has laid out are searched, so a row scrolled off screen also
        // gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_comment_content);
            // contentEquals compares the shown CharSequence, styled or not, with the plain text.
            if (content != null && text.contentEquals(content.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void send(MediaDetailActivity detail, String text) {
        // reduce keeps the last CommentInputDialog in the fragment list, the most recently added
        // one, in case more than one is attached.
        CommentInputDialog input = (CommentInputDialog) detail.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof CommentInputDialog).reduce((a, b) -> b).get();
        ((EditText) input.getView().findViewById(R.id.et_media_detail_comment_content)).setText(text);
        // No wait follows the send click; callers settle on the result they expect.
        input.getView().findViewById(R.id.tv_media_detail_comment_send).performClick();
        idle();
    }

    private JSONObject serverComment(long media, String text) throws Exception {
        // Sends the token so per-user flags such as liked and disliked come back in each row. The
        // method returns null when no top comment has exactly this content, which is how a
        // deletion is detected.
        JSONArray rows = new JSONObject(server.post("/comment/show.json", "id=" + media + "&access_token="
                + AccessTokenKeeper.getOauthBean().getAccess_token())).getJSONArray("comment");
        for (int i = 0; i < rows.length(); i++) {
            if (text.equals(rows.getJSONObject(i).getString("content"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void deepLinkedMediaCommentsAskForLoginThenPostResendReplyThreadLikeDislikeDeleteAndCopy() throws Exception {
        // Two authors, one root comment and four replies to it are all created on the server
        // before launch, while nobody is logged in.
        long bob = user("mda_bob2");
        long carl = user("mda_carl");
        long clip = media(bob, "mda_lake");
        long root = comment(carl, clip, "mda_root", "");
        for (int i = 1; i <= 4; i++) {
            comment(bob, clip, "mda_reply" + i, "&reply_comment_id=" + root);
        }
        launch();
        MediaDetailActivity detail = openByLink(clip);
        RecyclerView list = detail.findViewById(R.id.rl_media_list);
        waitFor(() -> row(list, 0) != null && row(list, 0).getPlayerView().getMediaBean() != null);

        // The list: the root comment with three of its replies and a line for the whole thread.
        tap(row(list, 0).itemView.findViewById(R.id.rl_media_detail_comment));
        settle(() -> commentRow(detail, "mda_root") != null);
        ViewGroup replies = commentRow(detail, "mda_root").findViewById(R.id.media_detail_comment_sub_container);
        // The container has four children: three reply rows and the line for the whole thread,
        // which is tapped below as child 3.
        assertEquals(4, replies.getChildCount());

        // Logged out, the comment entry asks for a login first.
        tap(detail.findViewById(R.id.tv_media_detail_comment_input));
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("LoginDialog") != null);
        // The later taps act as this user, because the token is read back through
        // AccessTokenKeeper.
        server.login("13800002502", "mda_dan");

        // Posted while the network fails: shown at once with its resend button; resent, the server's row.
        String proxyPort = System.getProperty("https.proxyPort");
        // The open connections closed too, so the post has to reach for the stand-in anew.
        ((OkHttpClient) ReflectionHelpers.getField(HttpManager.getInstance(), "okHttpClient")).connectionPool().evictAll();
        // The port comes from a socket that closes when the block ends, so nothing listens there.
        // Pointing the HTTPS proxy at it makes the next connections fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        tap(detail.findViewById(R.id.tv_media_detail_comment_input));
        send(detail, "mda_first");
        // The row shows straight after the send, before the server has answered.
        assertTrue(commentRow(detail, "mda_first") != null);
        settle(() -> commentRow(detail, "mda_first").findViewById(R.id.tv_media_detail_comment_resend).getVisibility() == View.VISIBLE);
        // Restored before the resend so the second attempt reaches the server.
        System.setProperty("https.proxyPort", proxyPort);
        tap(commentRow(detail, "mda_first").findViewById(R.id.tv_media_detail_comment_resend));
        // The resend is done once the server holds the comment and the row's resend button is
        // hidden.
        settle(() -> serverComment(clip, "mda_first") != null
                && commentRow(detail, "mda_first").findViewById(R.id.tv_media_detail_comment_resend).getVisibility() != View.VISIBLE);

        // A tap on the root comment replies to it.
        tap(commentRow(detail, "mda_root"));
        send(detail, "mda_answer");
        // The reply is checked among the root's sub comments on the server.
        waitFor(() -> server.post("/comment/sub.json", "id=" + root).contains("mda_answer"));

        // The thread's line opens the root with all its replies.
        tap(replies.getChildAt(3));
        RecyclerView thread = detail.findViewById(R.id.rv_media_detail_sub_comment_list);
        // The thread must list the root, the oldest and newest seeded replies, and the reply just
        // posted.
        settle(() -> texts(thread, R.id.tv_comment_content).containsAll(Arrays.asList("mda_root", "mda_reply1", "mda_reply4", "mda_answer")));
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();

        // Disliked; the like button first takes the dislike back, then likes.
        tap(commentRow(detail, "mda_root").findViewById(R.id.tv_media_detail_comment_unlike_count));
        settleAnswered(detail, root, () -> serverComment(clip, "mda_root").getBoolean("disliked"));
        tap(commentRow(detail, "mda_root").findViewById(R.id.tv_media_detail_comment_like_count));
        settleAnswered(detail, root, () -> !serverComment(clip, "mda_root").getBoolean("disliked"));
        tap(commentRow(detail, "mda_root").findViewById(R.id.tv_media_detail_comment_like_count));
        settle(() -> serverComment(clip, "mda_root").getBoolean("liked"));

        // A long press on a comment, then the menu's copy item: its text on the clipboard.
        longPress(commentRow(detail, "mda_root").findViewById(R.id.tv_comment_content));
        // The comment menu is found under its own tag; item 0 is again the copy entry.
        AlertDialogFragment menu = (AlertDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("CommentMenuOperator");
        ListView items = menu.getDialog().findViewById(AppResources.ViewIds.lv_dialog_alert);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        idle();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("mda_root", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // One's own comment is deleted once the confirmation is answered.
        tap(commentRow(detail, "mda_first").findViewById(R.id.fl_media_detail_comment_delete));
        CommentFragment panel = commentPanel(detail);
        // The confirmation dialog is a child of the comment panel, under AlertDialogFragment.TAG.
        AlertDialogFragment confirm = (AlertDialogFragment) panel.getChildFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        tap(confirm.getDialog().findViewById(AppResources.ViewIds.btn_positive));
        // The comment must be gone from both the server and the shown list.
        settle(() -> serverComment(clip, "mda_first") == null && commentRow(detail, "mda_first") == null);

        // Opened again, the liked comment leads the list under the hot comments' title.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The panel slides away first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reopening the panel reloads the comments. The check looks for the hot comments' title
        // string in the group titles of the new list.
        tap(row(list, 0).itemView.findViewById(R.id.rl_media_detail_comment));
        String hot = detail.getString(R.string.media_detail_hot_comments);
        settle(() -> detail.findViewById(R.id.rv_media_detail_top_comment_list) != null && texts(detail.findViewById(
                R.id.rv_media_detail_top_comment_list), R.id.tv_media_detail_comment_group_title).contains(hot));
    }

    @Test
    public void afterAPostTheServerRefusesTheNextPostShowsAndOneWithoutNetworkOffersItsResend() throws Exception {
        long bob = user("mda_bob3");
        long clip = media(bob, "mda_pond");
        // One earlier comment fills the panel's list, so commentRow has a row to wait for before
        // any post.
        comment(bob, clip, "mda_older", "");
        server.login("13800002503", "mda_eve");
        launch();
        MediaDetailActivity detail = openByLink(clip);
        RecyclerView list = detail.findViewById(R.id.rl_media_list);
        waitFor(() -> row(list, 0) != null && row(list, 0).getPlayerView().getMediaBean() != null);
        tap(row(list, 0).itemView.findViewById(R.id.rl_media_detail_comment));
        settle(() -> commentRow(detail, "mda_older") != null);

        // Refused by the server: its error shows and the row shown at once goes.
        server.post("/stand-in/app/error", "path=/comment/create.json&error_code=10001&error=mda_refused");
        tap(detail.findViewById(R.id.tv_media_detail_comment_input));
        send(detail, "mda_no");
        // Waits for both the toast's text and the removal of the row that was shown before the
        // answer.
        settle(() -> "mda_refused".equals(ShadowToast.getTextOfLatestToast()) && commentRow(detail, "mda_no") == null);

        // The next post shows; one posted while the network fails shows with its resend button.
        tap(detail.findViewById(R.id.tv_media_detail_comment_input));
        send(detail, "mda_yes");
        // The next post reaching the server and the list shows that the refusal did not block
        // later posts.
        settle(() -> serverComment(clip, "mda_yes") != null && commentRow(detail, "mda_yes") != null);
        ((OkHttpClient) ReflectionHelpers.getField(HttpManager.getInstance(), "okHttpClient")).connectionPool().evictAll();
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        tap(detail.findViewById(R.id.tv_media_detail_comment_input));
        send(detail, "mda_offline");
        settle(() -> commentRow(detail, "mda_offline") != null && commentRow(detail, "mda_offline")
                .findViewById(R.id.tv_media_detail_comment_resend).getVisibility() == View.VISIBLE);
    }
}
