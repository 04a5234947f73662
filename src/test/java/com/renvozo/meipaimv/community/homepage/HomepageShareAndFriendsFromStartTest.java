/*
 * Walks the homepage, its share panel and the friends list, each entered from a deep link or from
 * the launcher, against an AppTestServer seeded anew per test. Helpers chain the launch steps:
 * open builds and shows a screen, the application's queue of started intents is drained to find
 * the next screen, and tap clicks past the click guard and answers the intent the click started.
 * Every screen opened stays in OPENED until tearDown closes it. Asynchronous results are awaited
 * with waitFor polls, and the server's friend, follower, statistics and recommend endpoints are
 * read directly to confirm that each UI action arrived.
 */
package com.renvozo.meipaimv.community.homepage;

import static com.renvozo.meipaimv.AppTestServer.texts;
import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.MeipaiSchemeActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.StartupActivity;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.community.editor.UserInfoEditActivity;
import com.renvozo.meipaimv.community.feedline.tag.ActivityStackManager;
import com.renvozo.meipaimv.community.friends.FriendsLaunchParams;
import com.renvozo.meipaimv.community.friends.UserFollowOrFanActivity;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailActivity;
import com.renvozo.meipaimv.community.share.ShareDialog;
import com.renvozo.meipaimv.community.usercenter.UserCenterActivity;
import com.renvozo.meipaimv.community.usercenter.UserCenterFragment2;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.push.PushInfoStore;
import com.renvozo.meipaimv.push.PushNotifier;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The homepage, its share panel and the friends list, each reached as a user reaches them from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiPaiApplication.class)
public class HomepageShareAndFriendsFromStartTest {

    /**
     * Static so the static open helper can record into it; tearDown empties it, so it only ever
     * holds the current test's screens.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private AppTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        // Each test starts with no stored account, so the login it makes through the server is the
        // only one the screens see.
        AccessTokenKeeper.logout();
        // Both permissions are granted up front, so any check against them on these screens passes
        // without a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        // A live main screen would stop a later launcher start (StartupActivity hands on to it).
        for (ActivityController<?> controller : OPENED) {
            // Closing runs each screen through its remaining lifecycle to destruction, in the
            // order the screens were opened.
            controller.close();
        }
        OPENED.clear();
        // The launch screen's home key receiver is kept in a static: let it go with this application.
        ActivityStackManager.release(app(), true);
        server.stop();
    }

    /** Builds, shows and keeps the screen an intent names; tearDown closes each, so no screen outlives the test. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; visible() attaches the window, so lists lay out
        // their rows before checks read them.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        OPENED.add(controller);
        return controller.get();
    }

    private static Application app() {
        return BaseApplication.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A deep link of the app's scheme, through the launch screen it hands on to: the homepage it opens. */
    private static HomepageActivity homepageFromLink(long uid) {
        // The link carries the user id in its query and targets the scheme activity by class.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("mtyy://user?id=" + uid)).setClass(app(), MeipaiSchemeActivity.class);
        open(MeipaiSchemeActivity.class, view);
        // Idling runs the scheme screen's posted work, so its starts are queued before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Stops at the first queued intent carrying a "class" extra, the one bound for the launch
        // screen; if the queue empties first, next is null.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null && !next.hasExtra("class")) {
            // the main screen, put under the linked one
        }
        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
        open(StartupActivity.class, next);
        shadowOf(Looper.getMainLooper()).idle();
        // Once idled, the launch screen's next start must be the homepage, and its intent is
        // opened unchanged, so the homepage gets what the link passed on.
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), opened.getComponent().getClassName());
        return open(HomepageActivity.class, opened);
    }

    /** The launcher to the main screen, then its avatar: the user centre it opens. */
    private static UserCenterActivity userCentreFromStart() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), StartupActivity.class);
        open(StartupActivity.class, launcher);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first queued start is taken: the launch screen is expected to start the main
        // screen before anything else.
        MainActivity main = open(MainActivity.class, shadowOf(app()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = tap(main.findViewById(R.id.iv_main_user_avatar));
        assertEquals(UserCenterActivity.class.getName(), opened.getComponent().getClassName());
        return open(UserCenterActivity.class, opened);
    }

    /** Taps a view past the app's click guard; gives the intent of the screen it started, if any. */
    private static Intent tap(View view) {
        // Moves the clock one second at a time until the guard stops reporting a fast click, so
        // taps in quick succession still register.
        while (ToastUtils.isFastClick(0)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Stores a solid square image on the stand-in image host; answers its URL. */
    private String putImage(String name, int color) throws Exception {
        // The image is a 40×40 bitmap filled with one colour, so any pixel read back, such as the
        // centre, must equal that colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/images/" + name).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-200 answer fails the test here, before any screen depends on the image.
        assertEquals(200, connection.getResponseCode());
        return server.getBaseUrl() + "/images/" + name;
    }

    private static String text(FragmentActivity activity, int id) {
        // The id must name a TextView on this screen, or the cast or call throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLinkedHomepageShowsTheHeaderPagesTheGridFollowsUnfollowsSharesCopiesAndOpensTheLists() throws Exception {
        long me = server.login("13800003601", "hsf_ann");
        String avatar = putImage("hsf_bob.png", Color.BLUE);
        // The avatar URL is form-encoded because it sits inside a form value.
        long bob = new JSONObject(server.post("/stand-in/app/user", "screen_name=hsf_bob&gender=f&country=1&province=44&city=4403&avatar="
                + URLEncoder.encode(avatar, "UTF-8"))).getLong("id");
        long carl = new JSONObject(server.post("/stand-in/app/user", "screen_name=hsf_carl")).getLong("id");
        // carl follows bob and bob follows carl, which gives the fans and follows counts of 1
        // asserted below; the 14 media give the tab count and a second page.
        server.post("/stand-in/app/follow", "uid=" + carl + "&id=" + bob);
        server.post("/stand-in/app/follow", "uid=" + bob + "&id=" + carl);
        for (int i = 0; i < 14; i++) {
            server.post("/stand-in/app/media", "uid=" + bob + "&caption=hsf_m" + i + "&video=https://video.example/hsf" + i + ".mp4");
        }

        final HomepageActivity page = homepageFromLink(bob);
        final View root = page.getWindow().getDecorView();
        waitFor(() -> {
            idle();
            // Both the nickname and at least one caption must be present, so the header and the
            // grid have each loaded.
            return "hsf_bob".equals(text(page, R.id.tv_user_nickname)) && texts(root, R.id.tv_description).size() > 0;
        });
        assertEquals("1", text(page, R.id.tv_fans_count));
        assertEquals("1", text(page, R.id.tv_friends_count));
        assertEquals("14", text(page, R.id.tv_tab_count));
        // The location label fills in separately from the nickname, so it is awaited on its own.
        waitFor(() -> "Shenzhen".equals(text(page, R.id.tv_home_page_profile_label_location)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_home_page_profile_label_age).getVisibility());
        ImageView avatarView = page.findViewById(R.id.ivw_homepage_avatar);
        // With NATIVE graphics mode, bitmaps hold real pixels, so a blue centre pixel shows that
        // the uploaded avatar, not a placeholder, reached the view.
        waitFor(() -> {
            idle();
            Drawable shown = avatarView.getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(
                    shown.getIntrinsicWidth() / 2, shown.getIntrinsicHeight() / 2) == Color.BLUE;
        });

        // A long press on the id copies it.
        page.findViewById(R.id.tv_meipai_id).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(String.valueOf(bob), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Follow, then unfollow after the confirmation.
        tap(page.findViewById(R.id.tv_friendship));
        // The follow counts only once the server lists bob among the logged-in user's follows.
        waitFor(() -> server.post("/friendship/friend.json", "uid=" + me).contains("hsf_bob"));
        // A tap while the follow is still being answered is refused as busy: the user taps again.
        waitFor(() -> {
            tap(page.findViewById(R.id.tv_friendship));
            return findDialog(page) != null;
        });
        // The unfollow happens only when the dialog's positive button is clicked; the wait that
        // follows checks the server dropped bob.
        findDialog(page).getDialog().findViewById(AppResources.ViewIds.btn_positive).performClick();
        waitFor(() -> !server.post("/friendship/friend.json", "uid=" + me).contains("hsf_bob"));

        // More: the share panel with the profile, whose link is copied.
        tap(panelItem(page, R.id.iv_edit_or_more, R.id.rv_recycler_view_function, R.string.share_copy_url));
        // The copied link is built from the viewed user's id.
        assertEquals("https://www.webapp.example/user/" + bob, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The fans and follows tabs open the friends list on their page.
        Intent fans = tap(page.findViewById(R.id.tab_fans));
        assertEquals(UserFollowOrFanActivity.class.getName(), fans.getComponent().getClassName());
        // The fans tab opens the list on page type 0 and the follows tab on page type 1.
        assertEquals(0, ((FriendsLaunchParams) fans.getSerializableExtra("params")).initPageType);
        Intent follows = tap(page.findViewById(R.id.tab_friends));
        assertEquals(1, ((FriendsLaunchParams) follows.getSerializableExtra("params")).initPageType);

        // The grid pages: twelve, then the rest at its end.
        RecyclerView grid = page.findViewById(R.id.recycler_listview);
        // The first page shows twelve captions and hsf_m0 is not among them; each poll scrolls
        // further until the next page brings it in.
        assertEquals(12, texts(root, R.id.tv_description).size());
        waitFor(() -> {
            grid.scrollBy(0, 2000);
            idle();
            return texts(root, R.id.tv_description).contains("hsf_m0");
        });

        // One's own homepage: the top-right button edits the profile.
        HomepageActivity own = homepageFromLink(me);
        waitFor(() -> {
            idle();
            return "hsf_ann".equals(text(own, R.id.tv_user_nickname));
        });
        Intent edit = tap(own.findViewById(R.id.iv_edit_or_more));
        assertEquals(UserInfoEditActivity.class.getName(), edit.getComponent().getClassName());
        // getLongExtra falls back to 0 when the extra is absent, so this also checks that the id
        // was passed.
        assertEquals(me, edit.getLongExtra("userId", 0));
    }

    @Test
    public void theUserCentresFansListClearsTheFollowCountFollowsBackOpensAHomepageAndShowsTheFollows() throws Exception {
        long me = server.login("13800003701", "hsf_dan");
        long eve = new JSONObject(server.post("/stand-in/app/user", "screen_name=hsf_eve")).getLong("id");
        long fay = new JSONObject(server.post("/stand-in/app/user", "screen_name=hsf_fay")).getLong("id");
        server.post("/stand-in/app/follow", "uid=" + eve + "&id=" + me);
        server.post("/stand-in/app/follow", "uid=" + me + "&id=" + fay);
        // The notifier keeps the application it was first made with; this test has its own.
        Field notifier = PushNotifier.class.getDeclaredField("instance");
        notifier.setAccessible(true);
        notifier.set(null, null);
        // Three unread follows are stored; opening the fans list must reset the count to 0, as
        // checked after it loads.
        PushInfoStore.setUnreadFollowCount(app(), 3);

        UserCenterActivity centre = userCentreFromStart();
        // The fans entry opens the stored user's list: the user is stored once /user/show_current.json answers.
        waitFor(() -> centre.getSupportFragmentManager().findFragmentById(R.id.fl_right) instanceof UserCenterFragment2
                && AccessTokenKeeper.isUserValid(AccessTokenKeeper.getCurrentUser()));
        View fansTab = centre.getSupportFragmentManager().findFragmentById(R.id.fl_right).getView().findViewById(R.id.homepage_tab_fans);
        Intent fans = tap(fansTab);
        assertEquals(UserFollowOrFanActivity.class.getName(), fans.getComponent().getClassName());
        UserFollowOrFanActivity friends = open(UserFollowOrFanActivity.class, fans);
        View root = friends.getWindow().getDecorView();
        // Exactly one name is expected, because only eve follows the logged-in user.
        waitFor(() -> texts(root, R.id.tv_friends_fans_username).equals(Arrays.asList("hsf_eve")));
        assertEquals(0, PushInfoStore.getRemindBean(app()).getFollow());

        // Follow back from the row, then the row opens the fan's homepage.
        tap(friends.findViewById(R.id.tv_friends_fans_follow));
        waitFor(() -> server.post("/friendship/friend.json", "uid=" + me).contains("hsf_eve"));
        // The row's arrow must become visible once the follow-back lands.
        waitFor(() -> friends.findViewById(R.id.iv_friends_fans_arrow).getVisibility() == View.VISIBLE);
        Intent homepage = tap(row(friends.findViewById(R.id.tv_friends_fans_username)));
        assertEquals(HomepageActivity.class.getName(), homepage.getComponent().getClassName());
        // The homepage intent must carry the fan's id in its serializable params.
        assertEquals(eve, ((HomepageLaunchParams) homepage.getSerializableExtra("params")).userBean.getId().longValue());

        // The follows tab, loaded with the screen; tapped again, it reloads: both whom the user follows.
        View followsTab = ((ViewGroup) friends.findViewById(R.id.tl_friends_top_bar)).getChildAt(1);
        tap(followsTab);
        // The first tap shows the list loaded with the screen, from before the follow-back, so
        // only fay is in it.
        assertEquals(Arrays.asList("hsf_fay"), texts(root, R.id.tv_friends_follow_username));
        tap(followsTab);
        // After the reload eve appears too; the sets are compared because the order is not fixed.
        waitFor(() -> new HashSet<>(texts(root, R.id.tv_friends_follow_username)).equals(new HashSet<>(Arrays.asList("hsf_eve", "hsf_fay"))));
    }

    @Test
    public void aFansPageThatFailedToLoadComesWhenTheEndIsReachedAgain() throws Exception {
        long me = server.login("13800003702", "hsf_ida");
        // 21 fans is one more than the first page of 20, so exactly one more page is needed.
        for (int i = 0; i < 21; i++) {
            long fan = new JSONObject(server.post("/stand-in/app/user", "screen_name=hsf_p" + i)).getLong("id");
            server.post("/stand-in/app/follow", "uid=" + fan + "&id=" + me);
        }
        // Opened directly with page type 0, the fans page, for the logged-in user.
        UserFollowOrFanActivity friends = open(UserFollowOrFanActivity.class, new Intent(app(), UserFollowOrFanActivity.class)
                .putExtra("params", new FriendsLaunchParams(me, null, 0)));
        waitFor(() -> !texts(friends.getWindow().getDecorView(), R.id.tv_friends_fans_username).isEmpty());
        // The list is reached as the parent of a row.
        RecyclerListView list = (RecyclerListView) row(friends.findViewById(R.id.tv_friends_fans_username)).getParent();
        HeaderFooterAdapter adapter = (HeaderFooterAdapter) list.getAdapter();
        waitFor(() -> adapter.getBasicItemCount() == 20);
        // The whole first page fits the screen: the end is reached as the list tells it. The second
        // page fails once; reached again, the end asks for that page again.
        server.post("/stand-in/app/error", "path=/friendship/follower.json&error_code=10001&error=hsf_busy");
        // The listener is called directly because no scroll happens when all rows fit.
        list.getLastItemVisibleChangeListener().onLastItemVisibleChanged(true);
        waitFor(() -> "hsf_busy".equals(ShadowToast.getTextOfLatestToast()));
        list.getLastItemVisibleChangeListener().onLastItemVisibleChanged(true);
        // 21 items show that the retried page arrived after the failure.
        waitFor(() -> adapter.getBasicItemCount() == 21);
    }

    @Test
    public void theSharePanelOfAHomepagesMediaAnswersForEachPlatformReportsCopiesDeletesAndTheRecommendOneUnlikes() throws Exception {
        long me = server.login("13800003501", "hsf_gus");
        // The media belongs to the logged-in user, and it is the one deleted later.
        long media = new JSONObject(server.post("/stand-in/app/media", "uid=" + me + "&caption=hsf_own&video=https://video.example/hsf_own.mp4"))
                .getLong("id");

        // One's own homepage from its link; the grid's cell opens the media detail.
        HomepageActivity page = homepageFromLink(me);
        View pageRoot = page.getWindow().getDecorView();
        waitFor(() -> {
            idle();
            return texts(pageRoot, R.id.tv_description).contains("hsf_own");
        });
        // Tapping the grid cell's row, not the caption alone, opens the media detail.
        Intent opened = tap(row(page.findViewById(R.id.tv_description)));
        assertEquals(MediaDetailActivity.class.getName(), opened.getComponent().getClassName());
        MediaDetailActivity detail = open(MediaDetailActivity.class, opened);
        waitFor(() -> {
            idle();
            return detail.findViewById(R.id.rl_media_detail_share) != null;
        });

        // No platform app on the phone: each entry answers so (Weibo's through its SDK, after the report).
        int[] labels = {R.string.share_weixin_friends, R.string.share_weixin_friend_relations, R.string.share_qq,
                R.string.share_qzone, R.string.share_sina_weibo};
        int[] answers = {R.string.share_uninstalled_weixin, R.string.share_uninstalled_weixin, R.string.share_uninstalled_qq,
                R.string.share_uninstalled_qq, R.string.share_uninstalled_weibo};
        // The report count is taken before any share tap, so both rounds of taps are counted from
        // here.
        int before = server.statistics("/share/video.json").length();
        for (int i = 0; i < labels.length; i++) {
            tap(panelItem(detail, R.id.rv_recycler_view_share, labels[i]));
            String answer = detail.getString(answers[i]);
            // Each entry is checked in turn by waiting for its own missing-app toast, so a stale
            // toast from the previous entry can't pass.
            waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        }
        // The apps there: each share is reported, and QQ's SDK stand-in answers for QQ and Qzone.
        for (String app : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            // Registering these packages makes the share entries find their apps on the second
            // round.
            shadowOf(detail.getPackageManager()).installPackage(info);
        }
        for (int label : labels) {
            tap(panelItem(detail, R.id.rv_recycler_view_share, label));
        }
        // Six reports from ten taps: the last entry already reported once in the first round, and
        // the five second-round taps add one each, so one platform name appears twice below.
        waitFor(() -> server.statistics("/share/video.json").length() == before + 6);
        List<String> reported = new ArrayList<>();
        for (int i = before; i < before + 6; i++) {
            // Every report names the detail's media id.
            assertEquals(String.valueOf(media), server.statistics("/share/video.json").getJSONObject(i).getString("id"));
            reported.add(server.statistics("/share/video.json").getJSONObject(i).getString("platform"));
        }
        // Each report is posted on its own request: they may reach the server in any order.
        Collections.sort(reported);
        assertEquals(Arrays.asList("qq_friend", "qzone", "weibo", "weibo", "weixin", "weixin_friendfeed"), reported);
        // The latest toast belongs to the last share that answered.
        assertEquals("The QQ SDK is not in this build", ShadowToast.getTextOfLatestToast());

        tap(panelItem(detail, R.id.rv_recycler_view_function, R.string.share_copy_url));
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the link's ending is checked: /media/ followed by the id.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/media/" + media));

        // Delete, after the confirmation: gone on the server, and the detail closes.
        tap(panelItem(detail, R.id.rv_recycler_view_function, R.string.share_fragment_del_mv));
        findDialog(detail).getDialog().findViewById(AppResources.ViewIds.btn_positive).performClick();
        // Once deleted, the server's show answer carries no id.
        waitFor(() -> !new JSONObject(server.post("/media/show.json", "id=" + media)).has("id"));
        waitFor(detail::isFinishing);

        // The recommend page's media: "not interested" takes it out of the user's recommendations.
        long hal = new JSONObject(server.post("/stand-in/app/user", "screen_name=hsf_hal")).getLong("id");
        server.post("/stand-in/app/media", "uid=" + hal + "&caption=hsf_rec&video=https://video.example/hsf_rec.mp4");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), StartupActivity.class);
        open(StartupActivity.class, launcher);
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = open(MainActivity.class, shadowOf(app()).getNextStartedActivity());
        waitFor(() -> {
            idle();
            // Waits for the main screen's recommend page to show a share button.
            return main.findViewById(R.id.rl_media_detail_share) != null;
        });
        String token = AccessTokenKeeper.getOauthBean().getAccess_token();
        // The first recommended id is read before the unlike; the check assumes the share button
        // found first belongs to this media.
        long first = recommended(token).get(0);
        tap(panelItem(main, R.id.rv_recycler_view_function, R.string.media_detail_unlike_media_on_bottom_dialog));
        waitFor(() -> !recommended(token).contains(first));
    }

    /** The ids the stand-in recommends to the user of this token, in order. */
    private List<Long> recommended(String token) throws Exception {
        // A count of 1000 fetches the whole recommendation list in one request, so a removed id
        // can't just be sitting on a later page.
        JSONArray items = new JSONArray(server.post("/hot/recommend.json", "access_token=" + token + "&count=1000"));
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            ids.add(items.getJSONObject(i).getLong("id"));
        }
        return ids;
    }

    /** Opens the share panel with the screen's (first) share button, and gives the panel's entry with this label. */
    private static View panelItem(FragmentActivity activity, int listId, int labelRes) {
        // The screen's first share button found is used as the default.
        return panelItem(activity, R.id.rl_media_detail_share, listId, labelRes);
    }

    /** Opens the share panel with this button, and gives the panel's entry with this label. */
    private static View panelItem(FragmentActivity activity, int button, int listId, int labelRes) {
        tap(activity.findViewById(button));
        // The ShareDialog may be nested in another fragment, so the whole fragment tree is
        // searched; the cast assumes one is found.
        ShareDialog dialog = (ShareDialog) find(activity.getSupportFragmentManager().getFragments(), ShareDialog.class);
        RecyclerView list = dialog.getView().findViewById(listId);
        // An exact 1080×1920 measure and layout makes the RecyclerView bind its rows, which
        // getChildCount and getChildAt then read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String label = activity.getString(labelRes);
        for (int i = 0; i < list.getChildCount(); i++) {
            // contentEquals compares the label against the CharSequence shown, whatever its type.
            if (label.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.share_item_label)).getText())) {
                return list.getChildAt(i);
            }
        }
        // A missing label fails the test with the label's text in the message.
        throw new AssertionError("no share entry " + label);
    }

    /** The list row a view stands in. */
    private static View row(View view) {
        // Climbs from the view until its parent is a RecyclerView; the view must sit inside one.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static AlertDialogFragment findDialog(FragmentActivity activity) {
        // null when no dialog is added; the follow retry loop relies on that.
        return (AlertDialogFragment) find(activity.getSupportFragmentManager().getFragments(), AlertDialogFragment.class);
    }

    /** The added fragment of this type, among these and their children; null when none is. */
    private static Fragment find(List<Fragment> fragments, Class<? extends Fragment> type) {
        // Depth-first: each added fragment is checked before its children, fragments not added are
        // skipped together with their subtrees, and the first match wins.
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return fragment;
            }
            Fragment found = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
